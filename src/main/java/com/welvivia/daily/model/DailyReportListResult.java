/*
 * Wraps a report query result as a single DailyReport together with a list of DailyReport entries;
 * both fields are public, and their accessors only read or replace them.
 */
package com.welvivia.daily.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

/**
 * 日报列表结果
 * 
 */
public class DailyReportListResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	
	public DailyReport object;
	public ArrayList<DailyReport> list;
	public DailyReport getObject() {
		return object;
	}
	public void setObject(DailyReport object) {
		this.object = object;
	}
	public ArrayList<DailyReport> getList() {
		return list;
	}
	public void setList(ArrayList<DailyReport> list) {
		this.list = list;
	}
	
}
