/*
 * Serializable holder for the three text parts of a shared daily report: project, task and time.
 */
package com.welvivia.daily.model;

import java.io.Serializable;

/**
 * 日报分享内容
 */
public class DailyShareBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String projectName;
	private String taskName;
	/**
	 * Kept as a String, so no parsing or formatting happens here.
	 */
	private String time;

	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
