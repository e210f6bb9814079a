/*
 * BaseInfo response that carries a list of LeaveDetail lines.
 */
package com.welvivia.leave.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class LeaveDetialListResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<LeaveDetail> list;

	public List<LeaveDetail> getList() {
		return list;
	}
}
