/*
 * Response wrapper that extends TextBean and adds a list of MenuBean items, read and replaced
 * through getList and setList.
 */
package com.welvivia.robot.model;

import java.util.ArrayList;

public class MenuBeanResult extends TextBean {

	public MenuBeanResult() {
		super();
	}

	private static final long serialVersionUID = 1L;

	public ArrayList<MenuBean> list;

	public ArrayList<MenuBean> getList() {
		return list;
	}

	public void setList(ArrayList<MenuBean> list) {
		this.list = list;
	}

}
