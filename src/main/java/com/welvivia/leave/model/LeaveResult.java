/*
 * Holds a server reply about leave records on top of BaseInfo: either a single Leave in object or
 * several in list. Both can be read directly or through the accessors.
 */
package com.welvivia.leave.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class LeaveResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public Leave object;
	public ArrayList<Leave> list;

	public Leave getObject() {
		return object;
	}

	public void setObject(Leave object) {
		this.object = object;
	}

	public ArrayList<Leave> getList() {
		return list;
	}

	public void setList(ArrayList<Leave> list) {
		this.list = list;
	}
}
