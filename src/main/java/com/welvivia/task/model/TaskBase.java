/*
 * Holds one row of a task list as public fields, with getters only for the id, status and finish
 * date. The expiry is a Long, while the creation and finish dates are Date objects.
 */
package com.welvivia.task.model;

import java.util.Date;
import java.util.List;

/**
 * 任务列表项
 */
public class TaskBase {

	public Long taskId;
	public String taskName;
	public String status;
	public String chargeHeadImg;
	public List<String> pEmpNames;
	public String projectName;
	public ProjectStage projectStage;
	public String remark;
	public String[] tagNames;
	public Date createDate;
	public Long expireDate;
	public Date finishDate;
	public Integer topicCount;
	public Integer fileCount;

	public Long getTaskId() {
		return taskId;
	}
	public String getStatus() {
		return status;
	}
	public Date getFinishDate() {
		return finishDate;
	}
}
