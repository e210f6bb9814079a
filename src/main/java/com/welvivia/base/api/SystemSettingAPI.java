/*
 * Reads notification settings with null params and saves them from the caller's params; both calls
 * use get and share no state.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class SystemSettingAPI {
	/* 获取通知设置 */
	/**
	 * 无参数
	 */
	public void getNotificationSetting(XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_GETNOTIFICATIONSETTING, null,
				handler);
	}

	/* 保存设置 */
	/**
	 * true/false时设置被需用（code=true）
	 */
	public void settingNotification(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_SETTINGNOTIFICATION, params,
				handler);
	}
}
