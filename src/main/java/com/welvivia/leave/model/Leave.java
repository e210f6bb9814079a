/*
 * A leave request as received: applicant and department, status, the active approval step, and
 * lists of details, all route steps and logs. It has read-only getters and computes nothing.
 */
package com.welvivia.leave.model;

import com.welvivia.login.model.Emp;
import com.welvivia.me.model.Dept;

import java.util.Date;
import java.util.List;

/**
 * 请假单
 */
public class Leave {

	public Long id;
	public Emp applicant;
	public Dept dept;
	public Date createDate;
	public String status;
	/**
	 * Held apart from routes, so reading the active step needs no search of that list.
	 */
	public LeaveRoute currentRoute;
	public List<LeaveDetail> details;
	public List<LeaveRoute> routes;
	public List<LeaveLog> logs;

	public Long getId() {
		return id;
	}
	public Emp getApplicant() {
		return applicant;
	}
	public Dept getDept() {
		return dept;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getStatus() {
		return status;
	}
	public LeaveRoute getCurrentRoute() {
		return currentRoute;
	}
	public List<LeaveDetail> getDetails() {
		return details;
	}
	public List<LeaveRoute> getRoutes() {
		return routes;
	}
	public List<LeaveLog> getLogs() {
		return logs;
	}
}
