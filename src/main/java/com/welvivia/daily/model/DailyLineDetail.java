/*
 * One report date, kept as a String, with that day's DailyReport tasks.
 */
package com.welvivia.daily.model;

import java.util.List;

/**
 * 一天的日报任务
 */
public class DailyLineDetail {

	public String reportDate;
	public List<DailyReport> dailyTasks;

	public String getReportDate() {
		return reportDate;
	}
	public List<DailyReport> getDailyTasks() {
		return dailyTasks;
	}
}
