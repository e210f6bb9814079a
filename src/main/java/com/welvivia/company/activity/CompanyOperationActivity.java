/*
 * Entry screen for a user who has no company yet. The join button opens CompanySearchActivity and
 * the found button opens CompanyCreateActivity, both through BaseActivity.redirectActivity. The
 * inherited back action also finishes this screen.
 */
package com.welvivia.company.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

public class CompanyOperationActivity extends BaseActivity implements View.OnClickListener{
	private Button companyinfo_btn_join;//加入
	private Button companyinfo_btn_found;//创建 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.company_operation);
		setTitle(R.string.company_info);
		initView();
	}
	 
	
	public void initView(){
		companyinfo_btn_join = (Button) findViewById(R.id.companyinfo_btn_join);
		companyinfo_btn_found= (Button) findViewById(R.id.companyinfo_btn_found);
		
		setViewListener(this,companyinfo_btn_found,companyinfo_btn_join); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.companyinfo_btn_join:// 加入
			redirectActivity(mContext, CompanySearchActivity.class);
			break;
		case R.id.companyinfo_btn_found: // 创建
			redirectActivity(mContext, CompanyCreateActivity.class);break;
		default:
			break;
		}
	}
	/**
	 * Runs the base back handling first, then finishes, so back always leaves this screen.
	 */
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
