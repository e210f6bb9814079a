/*
 * Holds one message: a sender label, an author Emp, text, a creation time, and optional task and
 * report references, each read through a getter.
 */
package com.welvivia.main.model;

import com.welvivia.login.model.Emp;

/**
 * 系统消息
 */
public class SystemMessageBean {

	public String msgFrom;
	public Emp author;
	public String content;
	/**
	 * Primitive long, so it reads 0 when never set, while taskId and reportId stay null when
	 * absent.
	 */
	public long createDate;
	public Long taskId;
	public String taskName;
	public Long reportId;
	public String reportTab;

	public String getMsgFrom() {
		return msgFrom;
	}
	public Emp getAuthor() {
		return author;
	}
	public String getContent() {
		return content;
	}
	public long getCreateDate() {
		return createDate;
	}
	public Long getTaskId() {
		return taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public Long getReportId() {
		return reportId;
	}
	public String getReportTab() {
		return reportTab;
	}
}
