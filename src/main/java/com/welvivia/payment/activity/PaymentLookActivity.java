/*
 * Hosts three child activities as tabs, for waiting, in-progress and finished lists, and switches
 * between them when a radio button in the task_tab group is checked, mapping each radio id to a
 * tab tag. It also exposes two public static lookup tables keyed by the same status codes. One
 * gives a display label and the other gives a color resource. The back area in the title bar
 * closes the activity.
 */
package com.welvivia.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivia.android.R;
import com.welvivia.base.activity.BaseTabActivity;

import java.util.HashMap;

public class PaymentLookActivity extends BaseTabActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Each tag links a radio button to the tab added under the same tag in initView, so
	 * setCurrentTabByTag only works with a tag that was passed to buildTabSpec.
	 */
	private final static String TAB_TAG_WAIT = "TAB_TAG_wait";
	private final static String TAB_TAG_DOING = "TAB_TAG_doing";
	private final static String TAB_TAG_FINISH = "TAB_TAG_finish";

	private RadioGroup taskTab;
	public TextView mTitle;
	public LinearLayout mBackLL;
	private Intent intentWait;
	private Intent intentDoing;
	private Intent intentFinish;

	/**
	 * Maps a status code to display text and is built with an anonymous HashMap subclass and an
	 * instance initializer. Completed and SignCompleted show the same text, and a code not listed
	 * here returns null from get.
	 */
	public static HashMap<String, String> PaymentState = new HashMap<String, String>() {
		{
			put("Submit", "提交");
			put("ReSubmit", "重新提交");
			put("Pass", "通过");
			put("Return", "退回");
			put("Reject", "拒绝");
			put("Back", "返回上一级");

			put("Pending", "待审批");
			put("Draft", "草稿");
			put("Processing", "审批中");
			put("InProcessing", "流程中");
			put("Cancel", "撤回");

			// 回款
			put("Completed", "待签收");
			put("Signed", "已签收");
			put("RefuseSign", "拒签");

			put("HadPaid", "已付清");
			put("SignCompleted", "待签收");

		}
	};
	/**
	 * Holds the same sixteen codes as PaymentState. Reject and RefuseSign map to red; Draft,
	 * Completed, Signed, HadPaid and SignCompleted map to gray; every other code maps to blue.
	 */
	public static HashMap<String, Integer> PaymentStateColor = new HashMap<String, Integer>() {
		{
			put("Submit", R.color.blue);
			put("ReSubmit", R.color.blue);
			put("Pass", R.color.blue);
			put("Return", R.color.blue);
			put("Reject", R.color.red);
			put("Back", R.color.blue);

			put("Pending", R.color.blue);
			put("Draft", R.color.gray);
			put("Processing", R.color.blue);
			put("InProcessing", R.color.blue);
			put("Cancel", R.color.blue);

			// 回款
			put("Completed", R.color.gray);
			put("Signed", R.color.gray);
			put("RefuseSign", R.color.red);
			
			put("HadPaid", R.color.gray);
			put("SignCompleted", R.color.gray);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and ids come from the todayTask R, while the colors above use the
		// com.welvivia.android R.
		setContentView(com.welvivia.todayTask.R.layout.activity_paymentlook);

		initView();
	}

	private void initView() {

		taskTab = (RadioGroup) findViewById(com.welvivia.todayTask.R.id.task_tab);
		taskTab.setOnCheckedChangeListener(this);

		mTitle = (TextView) findViewById(com.welvivia.todayTask.R.id.currentPageTitle);
		mBackLL = (LinearLayout) findViewById(com.welvivia.todayTask.R.id.layoutPrePage);

		mTitle.setText(com.welvivia.todayTask.R.string.payment_look);

		intentWait = new Intent(this, PaymentLookWaitActivity.class);
		intentDoing = new Intent(this, PaymentLookDoingActivity.class);
		intentFinish = new Intent(this, PaymentLookFinishActivity.class);

		// Tabs are added in the order wait, doing, finish, and each one shows the activity named
		// by its intent.
		getTabHost().addTab(
				buildTabSpec(TAB_TAG_WAIT, com.welvivia.todayTask.R.string.payment_look_wait,
						intentWait));
		getTabHost().addTab(
				buildTabSpec(TAB_TAG_DOING, com.welvivia.todayTask.R.string.payment_look_doing,
						intentDoing));
		getTabHost().addTab(
				buildTabSpec(TAB_TAG_FINISH, com.welvivia.todayTask.R.string.payment_look_finish,
						intentFinish));

		// The back area uses the separate mOnClickListener because this class implements only the
		// radio-group listener.
		setViewListener(mOnClickListener, mBackLL);
		LinearLayout main=(LinearLayout)findViewById(com.welvivia.todayTask.R.id.main);
		main.setOnTouchListener(this);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.welvivia.todayTask.R.id.layoutPrePage:
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A radio id with no matching case leaves the current tab unchanged.
		switch (checkedId) {
		case com.welvivia.todayTask.R.id.wait:
			getTabHost().setCurrentTabByTag(TAB_TAG_WAIT);
			break;
		case com.welvivia.todayTask.R.id.finish:
			getTabHost().setCurrentTabByTag(TAB_TAG_FINISH);
			break;
		case com.welvivia.todayTask.R.id.doing:
			getTabHost().setCurrentTabByTag(TAB_TAG_DOING);
			break;
		default:
			break;
		}
	}
}
