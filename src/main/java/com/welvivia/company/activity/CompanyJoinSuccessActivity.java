/*
 * Shows that a join request is waiting for approval and lets the user withdraw it. The request id
 * and company name come from the launching intent, either as plain jcrId and companyName extras or
 * inside a serialized CompanyResult. The CompanyResult values win when its object and companyVO
 * are present. The cancel button sends jcrId through CompanyAPI.cancelJoinCompany. A reply with no
 * error code closes the screen; otherwise the error code is shown as a toast.
 */
package com.welvivia.company.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.CompanyAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.company.model.CompanyResult;
import com.welvivia.todayTask.R;

import org.json.JSONException;

public class CompanyJoinSuccessActivity extends BaseActivity implements View.OnClickListener{
	private Button company_btn_canceljoin ;
	private TextView company_havejoin ;
	private CompanyResult companyResult ;
	private String jcrId ;
	private String companyName ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.company_joinsuccess_title);
		addContentView(R.layout.company_join_success);
		initView();
		initData();
	}
	

	private void initView() {
		company_btn_canceljoin = (Button)findViewById(R.id.company_btn_canceljoin);
		company_havejoin = (TextView)findViewById(R.id.company_havejoin);
		setViewListener(this, company_btn_canceljoin,mBackLL);
	}

	private void initData() {
		companyResult = (CompanyResult)this.getIntent().getSerializableExtra("companyResult");
		jcrId = getIntent().getStringExtra("jcrId");
		companyName = getIntent().getStringExtra("companyName");
		
		// Values from companyResult override the separate extras. If neither source is present,
		// companyName stays null, and Java string concatenation shows it as the word null.
		if (companyResult!=null && companyResult.object!=null&&companyResult.object.companyVO!=null) {
			jcrId = companyResult.object.id;
			companyName = companyResult.object.companyVO.name;
		} 
		company_havejoin.setText("您已申请加入 "+companyName+"，请耐心等待企业管理员审核");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutPrePage:
			finish();
			break;
		case R.id.company_btn_canceljoin:
			doCancelJoin();
		default:
			break;
		}
	}
	
	private void doCancelJoin() {
		RequestParams requestParams = new RequestParams();
		// jcrId is whichever value initData settled on. It is the only parameter of the cancel
		// request.
		requestParams.put("jcrId", jcrId);
		
		CompanyAPI companyAPI;
		try {
			companyAPI = new CompanyAPI();
			companyAPI.cancelJoinCompany(requestParams,new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

				@Override
				public void onSuccess(String response) {
					BaseInfo baseInfo = JSON.parseObject(response,
							BaseInfo.class);
					// A null error code means the withdrawal went through, so the screen closes.
					// Any other code is shown to the user as raw text.
					if(baseInfo.getErrorCode() == null){
						showToast("取消成功！");
						finish();
					}else{
						showToast(baseInfo.errorCode);
					}
				}

				@Override
				public void onFailure(Throwable throwable, String msg) {
					
				}
			}));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
