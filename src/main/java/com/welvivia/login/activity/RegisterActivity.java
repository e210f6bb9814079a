/*
 * Runs a three-step phone flow that serves both account registration and password recovery, with
 * the mode chosen once from the forgotPassword intent extra. Sending a code stores the phone
 * number and reveals the code step. Checking the code stores a temporary token from the reply and
 * reveals either the account details step or the new password step, and the last step posts that
 * token to finish. Every request shows the shared loading dialog, parses the reply with fastjson
 * into Register, treats a null error code as success and dismisses the dialog in both its success
 * and failure callbacks.
 */
package com.welvivia.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.AccountAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.company.activity.CompanyOperationActivity;
import com.welvivia.login.model.Register;
import com.welvivia.todayTask.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputPhoneNo;
    private EditText inputValidCode;
    private EditText input_user_newpasswordAging;
    private EditText input_user_new_password;
    private EditText realEmpName;
    private EditText loginPwd;
    private EditText reLoginPwd;
    private Button btnSendAuthCode;
    private Button reSendAuthCode;
    private Button btnValidCode;
    private Button btnComplete;
    private Button btnCompleteNew;
    private TextView enterValidCode;
    private TextView authCodeSendedInfo;
    private TextView setAccountInfo;
    private LinearLayout enterPhoneNoLayout;
    private LinearLayout enterValidCodeLayout;
    private LinearLayout setAccountInfoLayout;
    private LinearLayout setNewPasswordLayout;
    /**
     * Set by doSendAuthCode from the trimmed input, and reused later by the code check and the new
     * password request, so those steps depend on a code having been requested first.
     */
    private String phoneNo;
    /**
     * Filled from the code check reply; doComplete sends it as tempToken and doCompleteForNewPwd
     * sends it as token, so it stays null if no check ever succeeded.
     */
    private String tempToken;
    /**
     * Holds the forgotPassword extra, or null when the screen was opened without it, which selects
     * registration mode.
     */
    private String fromString;
    /**
     * One dialog is shared by every request; each new request shows this same instance again.
     */
    private LoadingDialog mDialog;
    private InputMethodManager inputManager;//软键盘

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_account_register);
        initView();
    }

    private void initView() {
        // getStringExtra returns null without the extra, and putting the constant first in equals
        // keeps that null from throwing.
        fromString = getIntent().getStringExtra("forgotPassword");
        if ("forgotPassword".equals(fromString)) {
            setTitle(R.string.forgotPassword);
        } else {
            setTitle(R.string.link_applyAccount);
        }
        mDialog = new LoadingDialog(RegisterActivity.this);
        inputPhoneNo = (EditText) findViewById(R.id.registration_input_phoneno);
        inputValidCode = (EditText) findViewById(R.id.registration_input_validate_code);
        realEmpName = (EditText) findViewById(R.id.input_realname);
        loginPwd = (EditText) findViewById(R.id.input_userpassword);
        reLoginPwd = (EditText) findViewById(R.id.input_userpasswordAging);
        // onClick uses this only after checking it for null.
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//软键盘
        input_user_new_password = (EditText) findViewById(R.id.input_user_new_password);
        input_user_newpasswordAging = (EditText) findViewById(R.id.input_user_newpasswordAging);
        btnSendAuthCode = (Button) findViewById(R.id.btnSendAuthCode);
        reSendAuthCode = (Button) findViewById(R.id.reSendAuthCode);
        btnValidCode = (Button) findViewById(R.id.btnValidCode);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        btnCompleteNew = (Button) findViewById(R.id.btnCompleteNew);
        // All five buttons share this activity as their listener; onClick dispatches on the view
        // id.
        btnSendAuthCode.setOnClickListener(this);
        reSendAuthCode.setOnClickListener(this);
        btnValidCode.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        btnCompleteNew.setOnClickListener(this);
        enterValidCode = (TextView) findViewById(R.id.enterValidCode);
        setAccountInfo = (TextView) findViewById(R.id.setAccountInfo);
        authCodeSendedInfo = (TextView) findViewById(R.id.registration_validate_code_sendinfo);
        // These four layouts are the steps, and server replies switch their visibility instead of
        // opening new screens.
        enterPhoneNoLayout = (LinearLayout) findViewById(R.id.enterPhoneNoLayout);
        enterValidCodeLayout = (LinearLayout) findViewById(R.id.enterValidCodeLayout);
        setAccountInfoLayout = (LinearLayout) findViewById(R.id.setAccountInfoLayout);
        setNewPasswordLayout = (LinearLayout) findViewById(R.id.setNewPasswordLayout);
        inputPhoneNo = (EditText) findViewById(R.id.registration_input_phoneno);
        inputValidCode = (EditText) findViewById(R.id.registration_input_validate_code);
        realEmpName = (EditText) findViewById(R.id.input_realname);
        loginPwd = (EditText) findViewById(R.id.input_userpassword);
        reLoginPwd = (EditText) findViewById(R.id.input_userpasswordAging);
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        if (inputManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            // Each check guards the case where no view holds focus, which leaves no window token
            // to hide the keyboard from.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.btnSendAuthCode:
                doSendAuthCode();
                break;
            // Resending runs the same validation and request as the first send, reading the phone
            // field again.
            case R.id.reSendAuthCode:
                doSendAuthCode();
                break;
            case R.id.btnValidCode:
                doCheckAuthCode();
                break;
            case R.id.btnComplete:
                doComplete();
                break;
            case R.id.btnCompleteNew:
                doCompleteForNewPwd();
                break;
            case R.id.layoutPrePage:
                finish();
                break;
        }
    }

    /**
     * Last step of password recovery: checks that the two new password fields match, then posts
     * phoneNo, tempToken and the new password. On success it sends the user to LoginActivity and
     * closes this screen.
     */
    private void doCompleteForNewPwd() {
        String pwd = input_user_new_password.getText().toString().trim();
        String pwdAgaing = input_user_newpasswordAging.getText().toString().trim();
        // Only the repeat field is tested for empty, yet that is enough: a non-empty repeat must
        // equal pwd to pass, so an empty password is never sent.
        if ("".equals(pwdAgaing)) {
            showToast("请再次输入密码！");
        } else if (!pwdAgaing.equals(pwd)) {
            showToast("两次密码输入不一致！");
        } else {
            mDialog.showDialog("正在发送请求...");
            RequestParams requestParams = new RequestParams();
            requestParams.put("phoneNo", phoneNo);
            requestParams.put("token", tempToken);
            requestParams.put("newPassword", pwd);
            new AccountAPI().setNewPasswordForForgetPassword(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Register register = JSON.parseObject(response, Register.class);

                        // A null error code means success; any other code is shown raw as the
                        // toast text.
                        if (register.getErrorCode() == null) {
                            setAccountInfo.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                            enterValidCodeLayout.setVisibility(View.GONE);
                            setNewPasswordLayout.setVisibility(View.VISIBLE);
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            showToast("设置成功，请重新登录！");
                            // This screen is finished after opening LoginActivity, so the recovery
                            // steps are gone from the stack once the password is set.
                            startActivity(intent);
                            finish();
                        } else {
                            showToast(register.getErrorCode());
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or updating views, such as malformed JSON,
                        // is reported as a network problem.
                        showToast("网络异常，请稍后再试！");
                        mDialog.dismiss();
                    }
                    mDialog.dismiss();
                }

                @Override
                public void onFailure(Throwable throwable, String msg) {
                    // Transport failures only close the dialog here; this callback shows no toast.
                    mDialog.dismiss();
                }
            }));
        }
    }

    /**
     * Last step of registration: validates the name and both password fields in order, showing the
     * first problem found. It then posts tempToken, realName, password and the fixed source
     * Android.
     */
    private void doComplete() {
        String realName = realEmpName.getText().toString().trim();
        String pwd = loginPwd.getText().toString().trim();
        String pwdAgaing = reLoginPwd.getText().toString().trim();

        // Checks run in the order name, password, repeat, match. For example, a filled name with
        // an empty password stops at the password toast without checking the repeat.
        if ("".equals(realName)) {
            showToast("请输入真实姓名！");
        } else if ("".equals(pwd)) {
            showToast("请输入密码！");
        } else if ("".equals(pwdAgaing)) {
            showToast("请再次输入密码！");
        } else if (!pwdAgaing.equals(pwd)) {
            showToast("两次密码输入不一致！");
        } else {
            mDialog.showDialog("正在发送请求...");
            RequestParams requestParams = new RequestParams();
            requestParams.put("tempToken", tempToken);
            requestParams.put("realName", realName);
            requestParams.put("password", pwd);
            requestParams.put("source", "Android");
            new AccountAPI().setAccountInfo(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Register register = JSON.parseObject(response, Register.class);

                        if (register.getErrorCode() == null) {
                            setAccountInfo.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                            enterValidCodeLayout.setVisibility(View.GONE);
                            setAccountInfoLayout.setVisibility(View.VISIBLE);
                            // The reply object becomes the global access token in BaseUrls before
                            // CompanyOperationActivity opens. A null object throws here and lands
                            // in the catch, so no token is set and no screen opens.
                            BaseUrls.accessToken = register.getObject().toString();
                            Intent intent = new Intent(mContext, CompanyOperationActivity.class);
                            // Unlike the recovery path, this screen is not finished, so it stays
                            // below CompanyOperationActivity.
                            startActivity(intent);
                        } else {
                            showToast(register.getErrorCode());
                        }
                    } catch (Exception e) {
                        showToast("网络异常，请稍后再试！");
                        mDialog.dismiss();
                    }
                    mDialog.dismiss();
                }

                @Override
                public void onFailure(Throwable throwable, String msg) {
                    mDialog.dismiss();
                }
            }));
        }
    }

    /**
     * Second step: sends phoneNo and the entered code to the recovery check or the registration
     * check. On success it stores the reply object as tempToken and shows the matching final step.
     */
    private void doCheckAuthCode() {
        String authCode = inputValidCode.getText().toString().trim();

        // An empty code is rejected locally with the prompt string, and no request is sent.
        if ("".equals(authCode)) {
            showToast(getString(R.string.registration_input_validate_code));
        } else {
            mDialog.showDialog("正在校验验证码...");
            RequestParams requestParams = new RequestParams();
            requestParams.put("phoneNo", phoneNo);
            if ("forgotPassword".equals(fromString)) {
                requestParams.put("code", authCode);
                new AccountAPI().checkAuthCodeForForgetPassword(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Register register = JSON.parseObject(response, Register.class);

                            if (register.getErrorCode() == null) {
                                setAccountInfo.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                                enterValidCodeLayout.setVisibility(View.GONE);
                                setNewPasswordLayout.setVisibility(View.VISIBLE);
                                // Together with the registration branch below, this is the only
                                // place tempToken is set, so the final step sends whatever the
                                // last successful check stored.
                                tempToken = register.getObject();
                            } else {
                                // Any error code is shown as a fixed wrong-code message rather
                                // than the server's code, unlike the other steps.
                                showToast("验证码错误");
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请稍后再试！");
                            mDialog.dismiss();
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        mDialog.dismiss();
                    }
                }));
            } else {
                // The registration check names the code parameter authCode, while the recovery
                // check above uses code.
                requestParams.put("authCode", authCode);
                new AccountAPI().checkAuthCode(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Register register = JSON.parseObject(response, Register.class);

                            if (register.getErrorCode() == null) {
                                setAccountInfo.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                                enterValidCodeLayout.setVisibility(View.GONE);
                                setAccountInfoLayout.setVisibility(View.VISIBLE);
                                // Leads to the account details step that doComplete submits.
                                tempToken = register.getObject();
                            } else {
                                showToast("验证码错误");
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请稍后再试！");
                            mDialog.dismiss();
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        mDialog.dismiss();
                    }
                }));
            }
        }
    }

    /**
     * First step: validates the phone input and asks the recovery or registration endpoint to send
     * a code. On success it hides the phone step, shows the code step and fills the sent-info text
     * with the number.
     */
    private void doSendAuthCode() {
        // phoneNo is stored before validation, so even an empty or rejected number replaces the
        // earlier value that later steps read.
        phoneNo = inputPhoneNo.getText().toString().trim();

        if ("".equals(phoneNo)) {
            showToast(getString(R.string.registration_input_phoneno));
        } else if (!isMobileNO(phoneNo)) {
            showToast(getString(R.string.registration_input_correctPhoneno));
        } else {
            mDialog.showDialog("正在发送验证码...");
            RequestParams requestParams = new RequestParams();
            requestParams.put("phoneNo", phoneNo);
            if ("forgotPassword".equals(fromString)) {
                new AccountAPI().getAuthCodeForForgetPassword(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Register register = JSON.parseObject(response, Register.class);

                            if (register.getErrorCode() == null) {
                                enterValidCode.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                                enterPhoneNoLayout.setVisibility(View.GONE);
                                enterValidCodeLayout.setVisibility(View.VISIBLE);
                                // Every occurrence of the literal {phoneNo} in the template string
                                // is replaced with the entered number.
                                String message = getString(R.string.registration_validate_code_sendinfo).replace("{phoneNo}", phoneNo);
                                authCodeSendedInfo.setText(message);
                            } else if ("PhoneNumRegisted".equalsIgnoreCase(register.getErrorCode())) {
                                showToast(getString(R.string.phoneNumRegisted));
                            } else if ("AuthCodeRequestTooFrequent".equalsIgnoreCase(register.getErrorCode())) {
                                showToast(getString(R.string.authCodeRequestTooFrequent));
                            } else if ("EmpNotFound".equalsIgnoreCase(register.getErrorCode())) {
                                showToast(getString(R.string.EmpNotFound));
                            } else {
                                showToast(register.getErrorCode());
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请稍后再试！");
                            mDialog.dismiss();
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        mDialog.dismiss();
                    }
                }));
            } else {
                new AccountAPI().getAuthCode(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Register register = JSON.parseObject(response, Register.class);

                            if (register.getErrorCode() == null) {
                                enterValidCode.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                                enterPhoneNoLayout.setVisibility(View.GONE);
                                enterValidCodeLayout.setVisibility(View.VISIBLE);
                                String message = getString(R.string.registration_validate_code_sendinfo).replace("{phoneNo}", phoneNo);
                                authCodeSendedInfo.setText(message);
                            } else if ("PhoneNumRegisted".equalsIgnoreCase(register.getErrorCode())) {
                                showToast(getString(R.string.phoneNumRegisted));
                            } else if ("AuthCodeRequestTooFrequent".equalsIgnoreCase(register.getErrorCode())) {
                                showToast(getString(R.string.authCodeRequestTooFrequent));
                            } else {
                                showToast(register.getErrorCode());
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请稍后再试！");
                            mDialog.dismiss();
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        mDialog.dismiss();
                    }
                }));
            }
        }
    }

    /**
     * Accepts only 11-digit strings whose first three digits are 130-139, 140-149, 150-153,
     * 155-159, 170, 176, 177 or 180-189. For example, 13812345678 matches, while 15412345678 fails
     * on the 154 prefix and a 10-digit number fails on length.
     */
    private boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((17[067])|(13[0-9])|(14[0-9])|(15[0-35-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
