/*
 * Changes the logged-in account's password. The button reads and trims three fields (current
 * password, new password and its confirmation) into member fields and checks them in order.
 * doEditPwd then posts the old and new values through AccountAPI.modifyUserPassword. On a response
 * with no error code it stores the new value under "USER_PWD" in mSettings' preferences and closes
 * the screen.
 */
package com.welvivia.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.AccountAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

public class EmplyeeEditPwdActivity extends BaseActivity {

	private Button emp_edit_pwd_complete;
	private EditText input_pwd;
	private EditText input_userNewpassword;
	private EditText input_userNewpasswordAging;
	/**
	 * Filled by the button handler. doEditPwd reads pwd and newPwd from here, so it must only run
	 * after that handler has validated them.
	 */
	private String pwd, newPwd, newPwdAging;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	private void initView() {
		// The layout is attached here, before any findViewById call below, because those lookups
		// need it.
		addContentView(R.layout.activity_emplyee_edit_pwd);
		setTitle(R.string.edit_pwd);
		emp_edit_pwd_complete = (Button) findViewById(R.id.emp_edit_pwd_complete);
		input_pwd = (EditText) findViewById(R.id.input_pwd);
		input_userNewpassword = (EditText) findViewById(R.id.input_userNewpassword);
		input_userNewpasswordAging = (EditText) findViewById(R.id.input_userNewpasswordAging);

		emp_edit_pwd_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pwd = input_pwd.getText().toString().trim();
				newPwd = input_userNewpassword.getText().toString().trim();
				newPwdAging = input_userNewpasswordAging.getText().toString()
						.trim();
				// Checks stop at the first failure, so the two new values are compared only when
				// all three fields are filled.
				if ("".equals(pwd)) {
					showToast("请输入密码！");
					return;
				}
				if ("".equals(newPwd)) {
					showToast("请输入新密码！");
					return;
				}
				if ("".equals(newPwdAging)) {
					showToast("请输入新密码！");
					return;
				}
				// Both values were trimmed, so "abc " and "abc" count as matching.
				if (!newPwd.equals(newPwdAging)) {
					showToast("两次输入的新密码不一致！");
					return;
				}
				doEditPwd();
			}

		});

	}

	private void doEditPwd() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("oldPassword", pwd);
		requestParams.put("newPassword", newPwd);
		AccountAPI accountAPI = new AccountAPI();
		XYHttpResponseHandler HttpResponseHandler = new XYHttpResponseHandler(
				this, new XYHttpResponseInterface() {

					@Override
					public void onSuccess(String response) {
						try {
							BaseInfo baseInfo = JSON.parseObject(response,
									BaseInfo.class);
							// Success requires a parsed object with a null error code. Anything
							// else shows the failure toast and keeps the screen open.
							if (baseInfo != null
									&& baseInfo.getErrorCode() == null) {
								showToast("修改成功！");
								mSettings.getPreferences().edit().putString("USER_PWD", newPwd).commit();
								finish();
							} else {
								showToast("修改失败！");
							}
	
						} catch (Exception e) {
							showToast("网络异常！");
						}
					}

					@Override
					public void onFailure(Throwable throwable, String msg) {
					}

				});
		accountAPI.modifyUserPassword(requestParams, HttpResponseHandler);

	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
