/*
 * Holds a single string value and a list of DailyLineDetail entries as one result, read and
 * replaced through plain getters and setters.
 */
package com.welvivia.daily.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

/**
 * 折线统计
 * 
 */
public class DailyLineResult extends BaseInfo {
	
	String object;
	ArrayList<DailyLineDetail> list;
	
	public String getObject() {
		return object;
	}
	public void setObject(String object) {
		this.object = object;
	}
	public ArrayList<DailyLineDetail> getList() {
		return list;
	}
	public void setList(ArrayList<DailyLineDetail> list) {
		this.list = list;
	}
}
