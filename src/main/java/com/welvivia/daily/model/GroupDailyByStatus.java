/*
 * Pairs a status code and its display name, both set once in the constructor, with a list of
 * reports.
 */
package com.welvivia.daily.model;

import java.util.ArrayList;

/**
 * 按状态分组的日报
 */
public class GroupDailyByStatus {

	private String status;
	private String statusName;
	private ArrayList<DailyReport> dailyReports;

	/**
	 * dailyReports stays null until setDailyReports is called.
	 */
	public GroupDailyByStatus(String status, String statusName) {
		this.status = status;
		this.statusName = statusName;
	}

	public ArrayList<DailyReport> getDailyReports() {
		return dailyReports;
	}
	public void setDailyReports(ArrayList<DailyReport> dailyReports) {
		this.dailyReports = dailyReports;
	}
}
