/*
 * Startup screen that picks the first destination. With no saved user name or password, it waits
 * half a second on a background thread and opens LoginActivity. Otherwise it builds a LoginUtils
 * with the saved values, waits one second on a background thread, then posts to mHandler, which
 * starts the login. The LoginStateInterface callbacks open MainActivity on success, or show a
 * toast and open LoginActivity on failure.
 */
package com.welvivia.login.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.login.model.LoginStateInterface;
import com.welvivia.login.model.LoginUtils;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.todayTask.R;

public class WelcomeActivity extends BaseActivity {
	private LoginUtils mLoginUtils;
	private LoginStateInterface mLoginStateInterface;
	/**
	 * dispatchMessage is overridden, so every message runs the login whatever its what code, and
	 * handleMessage is never reached.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			mLoginUtils.login();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_welcome);
		setTitleLayoutVisiable(false);
		final String userName = mSettings.getString("USER_NAME", "");
		final String password = mSettings.getString("USER_PWD", "");
		// Both values are required; if either is empty, auto-login is skipped.
		if ("".equals(userName) || "".equals(password)) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						redirectActivityAndFinish(mContext, LoginActivity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			mLoginStateInterface = new LoginStateInterface() {

				@Override
				public void success() {
					redirectActivityAndFinish(mContext, MainActivity.class);
				}

				@Override
				public void failed(String errorMessage) {
					showToast(errorMessage);
					redirectActivityAndFinish(mContext, LoginActivity.class);
				}

				@Override
				public void failedXMpp() {
					// A chat-server failure only shows a toast and does not navigate anywhere.
					showToast("聊天服务器登录失败！");
				}

				@Override
				public void dismissDialog() {
				}
			};
			// Assigned before the delay thread starts, so mLoginUtils is set by the time mHandler
			// calls login().
			mLoginUtils = new LoginUtils(this, userName, password,
					mLoginStateInterface);
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
						mHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

}
