/*
 * Holder for DailyReport results of a global search, read from the public content field.
 */
package com.welvivia.main.model;

import com.welvivia.daily.model.DailyReport;

import java.util.ArrayList;

public class DailyReportListForGlobalSearch {

	public ArrayList<DailyReport> content;
}
