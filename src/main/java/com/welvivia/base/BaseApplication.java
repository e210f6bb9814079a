/*
 * Keeps a static handle to itself, one settings object built in onCreate, and the list of open
 * activities that the base activities add to in onCreate and remove from in onDestroy.
 */
package com.welvivia.base;

import android.app.Activity;
import android.app.Application;

import com.welvivia.base.config.XYSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，保存打开的Activity和全局设置
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	// 打开的Activity，按打开顺序
	private List<Activity> activityList = new ArrayList<Activity>();

	private XYSettings mSettings;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
		mSettings = new XYSettings(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public XYSettings getSettings() {
		return mSettings;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Hands out the live list itself.
	 */
	public List<Activity> getActivityList() {
		return activityList;
	}
}
