/*
 * Handles JPush broadcasts, and only notification-opened intents lead to any action. It parses the
 * extras JSON and picks a target by priority: an expireTask message first, then taskId, then
 * dailyTaskId, then postId. When XingyuanActivity.activity is set, it opens the target screen
 * directly or fetches the daily report first. Otherwise it launches WelcomeActivity and leaves
 * flags and ids in static BaseUrls fields for later code to read.
 */
package com.welvivia.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.daily.model.DailyReportListResult;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.XingyuanActivity;
import com.welvivia.task.activity.TaskTopicActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 自定义接收器
 * 
 */
public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			openNotification(context, bundle);
		} else {

		}
	}

	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String contentStr = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	}

	private void openNotification(Context context, Bundle bundle) {
		// Clears all of this app's notifications before routing.
		JPushInterface.clearAllNotifications(context);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String taskId = null;
		String dailyTaskId = null;
		String status = null;
		String postId = null;
		String msgFrom = null;
		try {
			// optString returns "" for missing keys, so the empty-string checks below are what
			// decide routing. If the extras cannot be parsed as JSON, the method returns without
			// opening anything.
			JSONObject json = new JSONObject(extras);
			taskId = json.optString("taskId");
			dailyTaskId = json.optString("dailyTaskId");
			status = json.optString("status");
			postId = json.optString("postId");
			msgFrom = json.optString("msgFrom");
		} catch (Exception e) {
			return;
		}
		// Checked first, so an expireTask message wins even when it also carries a taskId.
		if (msgFrom != null && "expireTask".equals(msgFrom)) {
			Intent mIntent = new Intent();
			if (XingyuanActivity.activity != null) {
				
				List<Activity> activityList = BaseApplication.getInstance().getActivityList();
				// Starts at index 1, so every tracked activity except the first in the list is
				// finished.
				for (int i = 1; i < activityList.size(); i++) {
					Activity activity = activityList.get(i);
					activity.finish();
				}
				
				mIntent = new Intent(context, MainActivity.class);

				BaseUrls.isFromJpushTaskRemind = true;

				// NEW_TASK is required because the context comes from a receiver rather than an
				// activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			} else {
				mIntent = new Intent(context, WelcomeActivity.class);

				BaseUrls.isFromJpushTaskRemind = true;

				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		} else {
			if (taskId != null && !"".equals(taskId)) {
				// 标记信息已读
				InstantMessageDao instantMessageDao = new InstantMessageDao(context);
				// taskId must parse as a long, and the message is marked read before any screen
				// opens.
				instantMessageDao.tagMessageReaded(Long.valueOf(Long.parseLong(taskId)));

				Intent mIntent = new Intent();
				if (XingyuanActivity.activity != null) {
					BaseUrls.isFromJpush = true;
					mIntent = new Intent(context, TaskTopicActivity.class);

					mIntent.putExtra("taskId", taskId);

				} else {
					mIntent = new Intent(context, WelcomeActivity.class);
					BaseUrls.isFromJpush = true;
					// On this path only the taskId is handed over through BaseUrls, not as an
					// intent extra.
					BaseUrls.taskId = taskId;

				}
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			} else if (dailyTaskId != null && !"".equals(dailyTaskId)) {
				if (XingyuanActivity.activity != null) {
					// The detail screen opens only after the asynchronous report fetch succeeds.
					getDailyReport(dailyTaskId, status, context);
				} else {
					// 启动日志被启动，则把日志id和启动反面类型存放
					BaseUrls.isFromJpushDaily = true;

					BaseUrls.dailyId = dailyTaskId;

					// Any status other than the two known values clears both flags, so values from
					// an earlier push do not carry over.
					if ("submitToMe".equals(status)) {
						BaseUrls.isSubmitToMe = true;
						BaseUrls.isMySubmit = false;
					} else if ("submitByMe".equals(status)) {
						BaseUrls.isMySubmit = true;
						BaseUrls.isSubmitToMe = false;
					} else {
						BaseUrls.isMySubmit = false;
						BaseUrls.isSubmitToMe = false;
					}
					Intent mIntent = new Intent(context, WelcomeActivity.class);

					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
			} else if (postId != null && !"".equals(postId)) {
				Intent mIntent = new Intent();
				if (XingyuanActivity.activity != null) {
					// The extras are set before setClass, and both act on the same intent object.
					mIntent.putExtra("postId", postId);
					mIntent.setClass(context, DinamicDetailActivity.class);
				} else {
					mIntent = new Intent(context, WelcomeActivity.class);
					BaseUrls.isFromJpushDinamic = true;
					BaseUrls.postId = postId;
				}
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		}
	}

	/**
	 * Sends dailyTaskId to DailyReportAPI.look. On a parsed result with no error code, it opens
	 * DailyDetailActivity with result.object, and isSubmitTome is true only for "submitToMe".
	 * Request failures and parse exceptions open nothing.
	 */
	private void getDailyReport(String dailyTaskId, final String status, final Context context) {
		RequestParams params = new RequestParams();
		params.put("dailyTaskId", dailyTaskId);
		DailyReportAPI DailyReportAPI = new DailyReportAPI();
		DailyReportAPI.look(params, new XYHttpResponseHandler(new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String msg) {
				try {
					DailyReportListResult result = JSON.parseObject(msg, DailyReportListResult.class);
					if (result != null && result.getErrorCode() == null) {
						Intent mIntent = new Intent();
						mIntent = new Intent(context, DailyDetailActivity.class);
						mIntent.putExtra("daily", result.object);
						if ("submitToMe".equals(status)) {
							mIntent.putExtra("isSubmitTome", true);
						} else {
							mIntent.putExtra("isSubmitTome", false);
						}
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mIntent);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		}));
	}
}
