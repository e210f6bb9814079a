/*
 * One line of a leave request: type, start and end, hours and reason.
 */
package com.welvivia.leave.model;

import java.util.Date;

/**
 * 请假明细
 */
public class LeaveDetail {

	/**
	 * Points back to its Leave, while Leave.details points forward.
	 */
	public Leave leave;
	public LeaveType leaveType;
	public Date startDate;
	public Date endDate;
	/**
	 * Boxed, so getHours can return null.
	 */
	public Double hours;
	public String reason;

	public Leave getLeave() {
		return leave;
	}
	public LeaveType getLeaveType() {
		return leaveType;
	}
	public Date getStartDate() {
		return startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public Double getHours() {
		return hours;
	}
	public String getReason() {
		return reason;
	}
}
