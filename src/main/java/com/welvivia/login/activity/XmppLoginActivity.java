/*
 * Screen offered to an already logged-in user: reconnect to the Rong IM server or switch accounts.
 * onCreate runs initView before initData because initData loads the head image into mIcon. Confirm
 * shows a loading dialog and calls RongIMClient.connect with the IM token from BaseUrls.loginEmp.
 * The connect callbacks post 0x01 on success, or 0x02 on a bad token or error, to mHandler, which
 * closes the dialog, shows a toast and finishes this screen only on success. Cancel opens
 * LoginActivity and finishes every activity the application keeps in its list.
 */
package com.welvivia.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.BaseApplication;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.config.XYSettings;
import com.welvivia.todayTask.R;

import io.rong.imlib.RongIMClient;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XmppLoginActivity extends Activity implements View.OnClickListener {

	// 头像
	RoundedCornerImageView mIcon;
	// 确认
	Button mConfirm;
	// 取消
	Button mCancle;
	FinalBitmap mFinalBitmap;
	LoadingDialog mLoadingDialog;

	XYSettings mSettings;

	Activity activity;

	String userName = "";
	String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmpplogin);
		initView();
		initData();
	}

	private void initData() {
		activity = this;
		mLoadingDialog = new LoadingDialog(this);
		mSettings = BaseApplication.getInstance().getSettings();
		mFinalBitmap = FinalBitmap.create(this);
		// Needs BaseUrls.loginEmp to have been set by an earlier login; its head image URL fills
		// mIcon.
		mFinalBitmap.display(mIcon, BaseUrls.loginEmp.getHeadImg());
		userName = mSettings.getString("USER_NAME", "");
		password = mSettings.getString("USER_PWD", "");
	}

	private void initView() {
		mIcon = (RoundedCornerImageView) findViewById(R.id.me_headImg);
		mConfirm = (Button) findViewById(R.id.btn_pass);
		mCancle = (Button) findViewById(R.id.btn_cancel);
		mConfirm.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_pass:
			mLoadingDialog.showDialog("登录中。。。");
			loginIMServer();
			break;

		case R.id.btn_cancel:
			// 切换到其他账号登录
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
			// After LoginActivity is started, each tracked activity is finished, so back
			// navigation cannot return to the previous account's screens.
			List<Activity> lists = BaseApplication.getInstance()
					.getActivityList();
			for (int i = 0; i < lists.size(); i++) {
				lists.get(i).finish();
			}
			break;
		default:
			break;
		}
	}

	private void loginIMServer() {

		// 根据前面从服务端获取的tokeninfo进行融云连接
		RongIMClient.connect(BaseUrls.loginEmp.getImToken(),
				new RongIMClient.ConnectCallback() {

					@Override
					public void onTokenIncorrect() {
						// A rejected token is reported the same way as a connection error.
						mHandler.sendEmptyMessage(0x02);
					}

					@Override
					public void onSuccess(String arg0) {
						Log.e("RongIm connect", "success");
						mHandler.sendEmptyMessage(0x01);
					}

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
						Log.e("RongIm connect", "failed");
						mHandler.sendEmptyMessage(0x02);
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
		// Zero for both animation resources turns off the transition when this screen closes.
		overridePendingTransition(0, 0);
	}

	Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The dialog is dismissed before the what code is checked, so any other code only
			// closes it.
			mLoadingDialog.dismiss();
			if (msg.what == 0x01) {
				// 融云连接成功
				Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (msg.what == 0x02) {
				Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
