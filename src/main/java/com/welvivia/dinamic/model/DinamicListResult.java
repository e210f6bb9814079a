/*
 * Response type built on BaseInfo that carries a list of Dinamic objects in the public field list.
 */
package com.welvivia.dinamic.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class DinamicListResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public ArrayList<Dinamic> list;

	public ArrayList<Dinamic> getList() {
		return list;
	}

	public void setList(ArrayList<Dinamic> list) {
		this.list = list;
	}
}
