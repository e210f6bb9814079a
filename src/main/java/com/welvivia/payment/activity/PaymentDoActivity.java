/*
 * Hosts the pending and finished approval lists as two tabs switched by a radio group. initView
 * adds one tab per list activity, each under its own tag, and onCheckedChanged maps the checked
 * radio button to the matching tag. The two static maps turn an approval type key into its display
 * name and icon, and the back row closes the screen.
 */
package com.welvivia.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivia.base.activity.BaseTabActivity;
import com.welvivia.todayTask.R;

import java.util.HashMap;

/**
 * 待办审批（tabhost）
 */
public class PaymentDoActivity extends BaseTabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup					taskTab;
	/**
	 * These tags tie addTab and setCurrentTabByTag together; both must use the same string for a
	 * tab to be found.
	 */
	private final static String			TAB_TAG_WAIT				= "TAB_TAG_wait";
	private final static String			TAB_TAG_FINISH				= "TAB_TAG_finish";
	private Intent						intentWait, intentFinish;

	public LinearLayout					mBackLL;		//返回

	public TextView						mTitle;		   	//标题

	/**
	 * Keyed by approval type; get returns null for any key not listed, and PaymentTpyeImage uses
	 * the same eight keys.
	 */
	public static HashMap<String, String>	PaymentTpye = new HashMap<String, String>() {
		{
			put("AdvanceApplication", "借款单");
			put("RepaymentApplication", "还款单");
			put("TripApplication", "出差申请");
			put("TripClaim", "差旅费用报销");
			put("DailyClaim", "日常费用报销");
			put("VendorApplication", "供应商支付");
			put("PreApplication", "申请单");
			put("AdvancePayment", "供应商预付款");
		}
	};
	
	/**
	 * Values are boxed Integer drawable ids, so unboxing the result of get for an unknown type
	 * would throw NullPointerException.
	 */
	public static HashMap<String, Integer>	PaymentTpyeImage = new HashMap<String, Integer>() {
		{
			put("AdvanceApplication", R.drawable.icon_payment_jkd);
			put("RepaymentApplication", R.drawable.icon_payment_hkd);
			put("TripApplication", R.drawable.icon_payment_ccsq);
			put("TripClaim", R.drawable.icon_payment_clfybx);
			put("DailyClaim", R.drawable.icon_payment_rcfybx);
			put("VendorApplication", R.drawable.icon_payment_gyszf);
			put("PreApplication", R.drawable.icon_payment_sqd);
			put("AdvancePayment", R.drawable.icon_payment_gysyfk);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentdo);
		initView();

	}

	private void initView() {
		taskTab = (RadioGroup) findViewById(R.id.task_tab);
		taskTab.setOnCheckedChangeListener(this);

		mTitle = (TextView) findViewById(R.id.currentPageTitle);
		mBackLL = (LinearLayout) findViewById(R.id.layoutPrePage);
		mTitle.setText(R.string.payment_do);

		intentWait = new Intent(this, PaymentDoWaitActivity.class);
		intentFinish = new Intent(this, PaymentDoFinishActivity.class);

		// The wait tab is added first, so it is the tab shown when the activity opens until a
		// radio button changes it.
		getTabHost().addTab(buildTabSpec(TAB_TAG_WAIT, R.string.payment_do_wait, intentWait));
		getTabHost().addTab(buildTabSpec(TAB_TAG_FINISH, R.string.payment_do_finish, intentFinish));
		setViewListener(mOnClickListener, mBackLL);
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	};

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.layoutPrePage:
    			finish();
    			break;
    		default:
    			break;
    		}

    	}
    };

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio buttons other than wait and finish leave the current tab unchanged.
		switch (checkedId) {
			case R.id.wait:
				getTabHost().setCurrentTabByTag(TAB_TAG_WAIT);
				break;
			case R.id.finish:
				getTabHost().setCurrentTabByTag(TAB_TAG_FINISH);
				break;
			default:
				break;
		}

	}
}
