/*
 * Login screen. It prefills the saved user name and password. The login button builds a LoginUtils
 * with the trimmed credentials and a callback that closes the loading dialog, then either moves to
 * MainActivity or shows the failure message. The other two links open RegisterActivity, once for a
 * new account and once, with an extra flag, for password recovery.
 */
package com.welvivia.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.utils.AppUtil;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.login.model.LoginStateInterface;
import com.welvivia.login.model.LoginUtils;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.todayTask.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog mLoadingDialog;
    private Button applyAccountBtn;
    private Button loginBtn;
    private EditText editUsername, editPassword;
    private TextView text_forgotPassword;
    private TextView app_info;
    private LoginStateInterface mLoginStateInterface;
    private LoginUtils mLoginUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be attached before initView looks up its views, and initView must run
        // before initData fills them.
        addContentView(R.layout.activity_login);
        initView();
        initData();
    }

    public void initView() {
        setTitle(R.string.title_activity_xingyuan);
        setBackLLVisiable(false);
        loginBtn = (Button) findViewById(R.id.login_btn);
        applyAccountBtn = (Button) findViewById(R.id.text_applyAccount);
        editUsername = (EditText) findViewById(R.id.edit_username);
        editPassword = (EditText) findViewById(R.id.edit_userpassword);
        text_forgotPassword = (TextView) findViewById(R.id.text_forgotPassword);
        app_info = (TextView) findViewById(R.id.app_info);
        // The version name is read through AppUtil using the inherited mContext.
        app_info.setText(AppUtil.getVersionName(mContext));

        // One listener, this activity, serves all three clickable views; onClick tells them apart
        // by view id.
        setViewListener(this, applyAccountBtn, loginBtn, text_forgotPassword);
    }

    public void initData() {
        // Missing keys yield empty fields rather than null, so the text boxes start blank when
        // nothing has been saved.
        editUsername.setText(mSettings.getString("USER_NAME", ""));
        editPassword.setText(mSettings.getString("USER_PWD", ""));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.text_applyAccount:// 注册新用户
                intent.setClass(mContext, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn:
                // Each tap makes a new dialog and a new LoginUtils, so the callback closes the
                // dialog that was shown for this attempt.
                mLoadingDialog = new LoadingDialog(LoginActivity.this);
                mLoadingDialog.showDialog("登录中...");

                mLoginStateInterface = new LoginStateInterface() {
                    @Override
                    public void success() {
                        mLoadingDialog.dismiss();
                        redirectActivityAndFinish(mContext, MainActivity.class);
                    }

                    @Override
                    public void failed(String message) {
                        mLoadingDialog.dismiss();
                        showToast(message);
                    }

                    @Override
                    public void dismissDialog() {
                        mLoadingDialog.dismiss();
                    }

                    // A chat server login failure only shows a toast and does not touch the
                    // dialog.
                    @Override
                    public void failedXMpp() {
                        showToast("聊天服务器登录失败！");
                    }
                };
                // Both fields are trimmed, so leading or trailing spaces never reach LoginUtils.
                mLoginUtils = new LoginUtils(LoginActivity.this, editUsername.getText()
                        .toString().trim(), editPassword.getText().toString().trim(), mLoginStateInterface);
                mLoginUtils.login();

                break;
            case R.id.text_forgotPassword:
                // RegisterActivity switches to its password recovery mode only when this extra
                // equals exactly "forgotPassword".
                intent.putExtra("forgotPassword", "forgotPassword");
                intent.setClass(mContext, RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
