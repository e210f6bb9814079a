/*
 * Renames the company. The field is prefilled with the cached name, and the complete button sends
 * the new name through CompanyAPI.modifyCompanyName. The screen closes only when the reply parses
 * to a BaseInfo with no error code.
 */
package com.welvivia.company.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.CompanyAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

public class CompanyEditNameActivity extends BaseActivity {

	private EditText company_edit_input_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_company_editname);
		initView();

	}

	private void initView() {
		setTitle(R.string.companyinfo_edit_name);
		company_edit_input_name = (EditText) findViewById(R.id.company_edit_input_name);
		company_edit_input_name.setText(BaseUrls.loginEmp.getCompanyName());
		setCompleteBtnVisiable();
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is not trimmed, so only an exactly empty field is rejected and spaces
				// are sent as part of the name.
				if ("".equals(company_edit_input_name.getText().toString())) {
					showToast("请输入公司名称！");
				} else {
					modifyName(company_edit_input_name.getText().toString());
				}
			}
		});
	}

	private void modifyName(final String name) {
		RequestParams request = new RequestParams();
		request.put("companyName", name);
		new CompanyAPI().modifyCompanyName(request, new XYHttpResponseHandler(
				this, new XYHttpResponseInterface() {

					@Override
					public void onSuccess(String result) {
						// A parse exception shows the network toast, while a transport failure
						// goes to the empty onFailure and shows nothing.
						try {
							BaseInfo baseInfo = JSON.parseObject(result,
									BaseInfo.class);
							if (baseInfo != null
									&& baseInfo.getErrorCode() == null) {
								showToast("修改成功！");
								// The cached company name is updated only on success. It takes
								// the name that was sent.
								BaseUrls.loginEmp
										.setCompanyName(name);
								finish();
							} else {
								showToast("修改失败！");
							}
						} catch (Exception e) {
							showToast("网络异常！");

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

					}
				}));
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

}
