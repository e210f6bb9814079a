/*
 * Approval dialog for one leave request, whose id arrives in the leaveId extra. Cancel closes it.
 * Reject requires a typed comment and sends approveStatus Return, while pass sends approveStatus
 * Pass with the comment even when it is empty. approvalLeave posts through LeaveAPI.approve; on a
 * null errorCode it flags two list screens to refresh and closes, and otherwise it shows the raw
 * error code as a toast.
 */
package com.welvivia.leave.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

public class LeaveConfirmDialogActivity extends Activity implements View.OnClickListener{

	private TextView cancel ;
	private EditText leaveRemark;
	private Button btn_reject, btn_pass;
	private String leaveId;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_operating_leave);
		// initData only reads the extra, so it can run before the views exist.
		initData();
		initView();
	}
	
	private void initData() {
		leaveId = getIntent().getStringExtra("leaveId");
	}

	private void initView() {
		mContext=this;
		cancel = (TextView)findViewById(R.id.cancel);
		leaveRemark = (EditText)findViewById(R.id.leaveRemark);
		
		btn_reject = (Button)findViewById(R.id.btn_reject);
		btn_pass = (Button)findViewById(R.id.btn_pass);
		
		cancel.setOnClickListener(this);
		btn_reject.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fresh params are built on every click, so nothing carries over from an earlier tap.
		RequestParams requestParams = new RequestParams();
		String approvalComments = leaveRemark.getEditableText().toString();	
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.btn_reject:
			// Return needs a non-empty comment; an empty one only shows a prompt and sends
			// nothing.
			if(approvalComments !=null && !"".equals(approvalComments)){
				requestParams.put("id", leaveId);
				requestParams.put("approveStatus", "Return");
				requestParams.put("approvalComments",approvalComments);
				approvalLeave(requestParams);
			} else {
				Toast.makeText(this, "请输入审批意见!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_pass:
			
			requestParams.put("id", leaveId);
			requestParams.put("approveStatus", "Pass");
			requestParams.put("approvalComments",approvalComments);
			approvalLeave(requestParams);
		
			break;
		default:
			break;
		}
	}
	
	private void approvalLeave(RequestParams requestParams) {
		new LeaveAPI().approve(requestParams,new XYHttpResponseHandler(new XYHttpResponseInterface() {
					@Override
					public void onSuccess(String response) {
						try {
							BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
							if(baseInfo.getErrorCode()==null){
								Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
								// These static flags tell LeaveLookActivity and
								// LeaveOperationListActivity to reload when they are next shown.
								LeaveLookActivity.isNeedRefesh = true;
								LeaveOperationListActivity.isNeedRefesh = true;
								finish();
							}else{
								Toast.makeText(mContext, baseInfo.errorCode, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Parse failures land here and keep the dialog open.
							Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(Throwable throwable, String msg) {
					}
				}));
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 turns off the closing animation.
		overridePendingTransition(0, 0);
	}
}
