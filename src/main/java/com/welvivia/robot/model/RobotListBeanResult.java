/*
 * Response wrapper that extends TextBean and adds a list of RobotListBean items, read and replaced
 * through getList and setList.
 */
package com.welvivia.robot.model;

import java.util.ArrayList;

public class RobotListBeanResult extends TextBean {

	public RobotListBeanResult() {
		super();
	}

	private static final long serialVersionUID = 1L;

	public ArrayList<RobotListBean> list;

	public ArrayList<RobotListBean> getList() {
		return list;
	}

	public void setList(ArrayList<RobotListBean> list) {
		this.list = list;
	}

}
