/*
 * Shows the system settings screen, a list of rows that each open another screen or act in place
 * when tapped. onCreate adds the layout, then initView looks up the rows and registers this
 * activity as the click listener for seven of them, so onClick can tell them apart by view id. The
 * company row picks its target from the logged-in employee's company id, and the back action
 * closes the screen.
 */
package com.welvivia.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.fb.FeedbackAgent;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.company.activity.CompanyInfoActivity;
import com.welvivia.company.activity.CompanyOperationActivity;
import com.welvivia.todayTask.R;

/**
 * 
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout system_setting_about_us;
	private RelativeLayout system_setting_welcom;
	private RelativeLayout system_setting_function_introduction;
	private RelativeLayout system_setting_software_update;
	private RelativeLayout system_setting_score;
	private RelativeLayout system_setting_face_back;
	private RelativeLayout system_setting_message;
	private RelativeLayout system_setting_company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_system_setting);
		initView();
	}

	private void initView() {
		setTitle(R.string.system_setting);
		system_setting_about_us = (RelativeLayout) findViewById(R.id.system_setting_about_us);
		system_setting_welcom = (RelativeLayout) findViewById(R.id.system_setting_welcom);
		system_setting_function_introduction = (RelativeLayout) findViewById(R.id.system_setting_function_introduction);
		system_setting_software_update = (RelativeLayout) findViewById(R.id.system_setting_software_update);
		system_setting_score = (RelativeLayout) findViewById(R.id.system_setting_score);
		system_setting_face_back = (RelativeLayout) findViewById(R.id.system_setting_face_back);
		system_setting_message = (RelativeLayout) findViewById(R.id.system_setting_message);
		system_setting_company = (RelativeLayout) findViewById(R.id.system_setting_company);

		// This activity is the single listener for all these rows, so each row passed here needs a
		// matching id case in onClick.
		setViewListener(this, system_setting_about_us, system_setting_face_back,
				system_setting_function_introduction,
				system_setting_software_update,
				system_setting_welcom,
				system_setting_message,
				system_setting_company);

		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front and only given a target class in the branches that start a
		// screen; the update and feedback rows leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.system_setting_about_us:
				intent.setClass(mContext,AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.system_setting_welcom:
				intent.setClass(mContext, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.system_setting_function_introduction:
				intent.setClass(mContext, AgreenmentActivity.class);
				// The introduction is shown by passing a title and a page address as extras to
				// AgreenmentActivity instead of opening a dedicated screen.
				intent.putExtra("title", getString(R.string.system_setting_function_introduction));
				intent.putExtra("url", "http://www.vendor.example/app/intro.html");
				startActivity(intent);
				break;
			case R.id.system_setting_software_update:
				// No screen is opened for software update; the row only shows a toast.
				showToast("我们的工程师正在马不停蹄的开发中，敬请稍后！");
				break;
			case R.id.system_setting_face_back:
				// Feedback goes through the Umeng FeedbackAgent, which starts its own screen.
				FeedbackAgent agent = new FeedbackAgent(mContext);
				agent.startFeedbackActivity(); 
				break;
			case R.id.system_setting_message:
				intent.setClass(mContext, MessageNotificationSetActivity.class);
				startActivity(intent);
				break;
			case R.id.system_setting_company:
				// An employee with no company id is sent to CompanyOperationActivity, otherwise to
				// CompanyInfoActivity; loginEmp must already be set or this line throws
				// NullPointerException.
				if(BaseUrls.loginEmp.getCompanyId() == null){
					intent.setClass(this, CompanyOperationActivity.class);
				}else{
					intent.setClass(this, CompanyInfoActivity.class);
				}
				startActivity(intent);
				break;
		

		  default:
			break;
		}
	}

	@Override
	public void onBackClick() {
		// Runs the base back handling first, then finishes, so going back always closes this
		// screen.
		super.onBackClick();
		finish();
	}
}
