/*
 * One logged approval action: who submitted it, when, its status and its text.
 */
package com.welvivia.leave.model;

import com.welvivia.login.model.Emp;

import java.util.Date;

/**
 * 审批记录
 */
public class LeaveLog {

	public Emp submit;
	public Date createDate;
	public String status;
	public String logContent;

	public Emp getSubmit() {
		return submit;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getStatus() {
		return status;
	}
	public String getLogContent() {
		return logContent;
	}
}
