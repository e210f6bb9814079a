/*
 * BaseInfo response with a list of LeaveType and an untyped object field.
 */
package com.welvivia.leave.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class LeaveTypeResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<LeaveType> list;
	public Object object;
}
