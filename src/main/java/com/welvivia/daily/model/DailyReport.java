/*
 * Models one daily work report: who submitted it, its date, task title, hours spent, remark and
 * status, and the project, project stage and project manager it belongs to. It also records the
 * people copied on it and the confirmation side: confirmed hours, reply, rating and confirm date.
 * Every field is public and also has a getter and setter that read or replace it with no checks,
 * so callers may use either form. Hour values are kept as strings and dates as Long values, so
 * parsing and formatting are left to the code that uses them.
 */
package com.welvivia.daily.model;

import com.welvivia.base.model.BaseInfo;
import com.welvivia.login.model.Emp;
import com.welvivia.task.model.Project;
import com.welvivia.task.model.ProjectStage;

import java.util.List;

/**
 * 日报实体类
 * 
 */
public class DailyReport extends BaseInfo {

	private static final long serialVersionUID = 1L;
	
	public Long dailyTaskId;//id
	public Emp creator;//提交人
	public Long reportDate;//日报日期
	public String realCostTime;//工时
	public String taskName;//任务标题
	public String remark;//备注
	public String status;//日报状态
	public Project workProject; //所属项目
	public Emp projectManager;//项目经理
	/**
	 * The getter returns this same list object, so changes made through it change this report's
	 * copy list as well.
	 */
	public List<Emp> cc;//抄送人
	public String confirmCostTime;//确认工时
	public String comments;//回复
	public String taskStar;//任务评价
	public Long confirmDate;//日报确认日期
	/**
	 * This is a separate string from realCostTime and confirmCostTime, and nothing in this class
	 * derives it from either of them.
	 */
	public String sumHours;//统计工时
	public ProjectStage projectStage;

	public ProjectStage getProjectStage() {
		return projectStage;
	}

	public void setProjectStage(ProjectStage projectStage) {
		this.projectStage = projectStage;
	}

	public Long getDailyTaskId() {
		return dailyTaskId;
	}
	public void setDailyTaskId(Long dailyTaskId) {
		this.dailyTaskId = dailyTaskId;
	}
	public Emp getCreator() {
		return creator;
	}
	public void setCreator(Emp creator) {
		this.creator = creator;
	}
	public Long getReportDate() {
		return reportDate;
	}
	public void setReportDate(Long reportDate) {
		this.reportDate = reportDate;
	}
	public String getRealCostTime() {
		return realCostTime;
	}
	public void setRealCostTime(String realCostTime) {
		this.realCostTime = realCostTime;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public Project getWorkProject() {
		return workProject;
	}
	public void setWorkProject(Project workProject) {
		this.workProject = workProject;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Emp getProjectManager() {
		return projectManager;
	}
	public void setProjectManager(Emp projectManager) {
		this.projectManager = projectManager;
	}
	public List<Emp> getCc() {
		return cc;
	}
	public void setCc(List<Emp> cc) {
		this.cc = cc;
	}
	public String getConfirmCostTime() {
		return confirmCostTime;
	}
	public void setConfirmCostTime(String confirmCostTime) {
		this.confirmCostTime = confirmCostTime;
	}
	public String getTaskStar() {
		return taskStar;
	}
	public void setTaskStar(String taskStar) {
		this.taskStar = taskStar;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public Long getConfirmDate() {
		return confirmDate;
	}
	public void setConfirmDate(Long confirmDate) {
		this.confirmDate = confirmDate;
	}
	public String getSumHours() {
		return sumHours;
	}
	public void setSumHours(String sumHours) {
		this.sumHours = sumHours;
	}
	
}
