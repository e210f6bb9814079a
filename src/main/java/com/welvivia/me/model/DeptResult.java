/*
 * Holds a response's list of Dept entries on top of the fields BaseInfo provides.
 */
package com.welvivia.me.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class DeptResult extends BaseInfo{
	private static final long serialVersionUID = 1L;
	
	public ArrayList<Dept> list;

	public ArrayList<Dept> getList() {
		return list;
	}

	public void setList(ArrayList<Dept> list) {
		this.list = list;
	}

}
