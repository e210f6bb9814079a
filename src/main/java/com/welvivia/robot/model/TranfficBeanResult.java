/*
 * Response wrapper that extends TextBean and adds a list of TrafficBean items, read and replaced
 * through getList and setList.
 */
package com.welvivia.robot.model;

import java.util.ArrayList;

public class TranfficBeanResult extends TextBean {

	public TranfficBeanResult() {
		super();
	}

	private static final long serialVersionUID = 1L;

	public ArrayList<TrafficBean> list;

	public ArrayList<TrafficBean> getList() {
		return list;
	}

	public void setList(ArrayList<TrafficBean> list) {
		this.list = list;
	}

}
