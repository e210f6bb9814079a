/*
 * One approval step: its name and status, the approver who acted and when, and the employees still
 * waiting to approve.
 */
package com.welvivia.leave.model;

import com.welvivia.login.model.Emp;

import java.util.Date;
import java.util.List;

/**
 * 审批节点
 */
public class LeaveRoute {

	public String name;
	public String status;
	public Emp approver;
	public Date updateDate;
	public List<Emp> watingApprover;

	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	public Emp getApprover() {
		return approver;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public List<Emp> getWatingApprover() {
		return watingApprover;
	}
}
