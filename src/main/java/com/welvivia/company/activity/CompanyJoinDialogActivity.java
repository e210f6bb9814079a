/*
 * Collects a remark for a request to join a company and sends it with the company id taken from
 * the launching intent. Tapping the pass button trims the remark and posts both values through
 * CompanyAPI.joinCompany. A response with no error code and a filled object with companyVO returns
 * RESULT_OK with jcrId and companyName and closes the screen. Any other outcome only shows a toast
 * and keeps the screen open. Cancel closes without setting a result, so the caller gets Android's
 * default canceled result.
 */
package com.welvivia.company.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.CompanyAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.company.model.CompanyResult;
import com.welvivia.todayTask.R;

public class CompanyJoinDialogActivity extends Activity implements View.OnClickListener{

	private EditText mETContent;
	private Button mBtnCancel;
	private Button mBtnSure;
	/**
	 * Starts empty and is replaced in initView by the companyId extra, which is null when the
	 * launching intent lacks that extra.
	 */
	private String companyId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_joincompany);
		initView();
	}

	private void initView() {
		mETContent = (EditText) findViewById(R.id.dtRemark);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnSure = (Button) findViewById(R.id.btn_pass);
		mBtnCancel.setOnClickListener(this);
		mBtnSure.setOnClickListener(this);
		if(getIntent()!=null){
			companyId = getIntent().getStringExtra("companyId");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_pass:
			joinCompany(mETContent.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void joinCompany(String requestRemark){
		RequestParams requestParams = new RequestParams();
		requestParams.put("companyId", companyId);
		requestParams.put("requestRemark",requestRemark);

		CompanyAPI companyAPI = new CompanyAPI();
		companyAPI.joinCompany(requestParams, new XYHttpResponseHandler( new XYHttpResponseInterface() {
			
			@Override
			public void onSuccess(String response) {
				try {
					Log.e("返回报文", response);
					CompanyResult companyResult = JSON.parseObject(response, CompanyResult.class);
					// All three checks are needed because the extras below read object.id and
					// object.companyVO.name.
					if (companyResult.getErrorCode()==null&&companyResult.object!=null&&companyResult.object.companyVO!=null) {
						showToast("加入成功");
						Intent i = new Intent();
						i.putExtra("jcrId", companyResult.object.id);
						i.putExtra("companyName", companyResult.object.companyVO.name);
						CompanyJoinDialogActivity.this.setResult(RESULT_OK,i);
						CompanyJoinDialogActivity.this.finish();
					} else {
						showToast("网络异常");
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
			
			@Override
			public void onFailure(Throwable throwable, String msg) {
				showToast("网络异常");
			}
		}));
	}
	
	public void showToast(String s){	
		Toast.makeText(this,""+s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Passing 0 for both animations makes every close of this dialog, whether canceled or
	 * successful, happen without a transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}
}
