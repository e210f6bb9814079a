/*
 * Holds the four sections of a global search result: matching instant messages, posts, tasks and
 * daily reports. Each section has a getter and setter.
 */
package com.welvivia.main.model;

import com.welvivia.task.model.InstantMessage;

import java.util.List;

public class GlobalSearchBean {
	/**
	 * Messages are a plain list, while the other three sections are each a single wrapper object.
	 */
	private List<InstantMessage> smgs;
	private PostListForGlobalSearch post;
	private TaskListForGlobalSeach task;
	private DailyReportListForGlobalSearch report;
	public List<InstantMessage> getSmgs() {
		return smgs;
	}

	public void setSmgs(List<InstantMessage> smgs) {
		this.smgs = smgs;
	}
	public PostListForGlobalSearch getPost() {
		return post;
	}

	public void setPost(PostListForGlobalSearch post) {
		this.post = post;
	}
	public TaskListForGlobalSeach getTask() {
		return task;
	}

	public void setTask(TaskListForGlobalSeach task) {
		this.task = task;
	}
	public DailyReportListForGlobalSearch getReport() {
		return report;
	}

	public void setReport(DailyReportListForGlobalSearch report) {
		this.report = report;
	}

}
