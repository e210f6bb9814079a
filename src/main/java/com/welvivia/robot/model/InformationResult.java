/*
 * Response wrapper that extends TextBean and adds a list of InformationBean items, read and
 * replaced through getList and setList.
 */
package com.welvivia.robot.model;

import java.util.ArrayList;

public class InformationResult extends TextBean{

	public InformationResult() {
		super();
	}

	private static final long serialVersionUID = 1L;

	public ArrayList<InformationBean> list;

	public ArrayList<InformationBean> getList() {
		return list;
	}

	public void setList(ArrayList<InformationBean> list) {
		this.list = list;
	}

}
