/*
 * Runs the account login chain for a BaseActivity and reports through LoginStateInterface. login()
 * posts the credentials; a reply with a non-null object supplies BaseUrls.accessToken, then the
 * credentials are saved and getLoginEmp fetches the user. That step stores BaseUrls.loginEmp and
 * USER_ID, queues a JPush alias and resumes push if it is stopped. A user with no company goes to
 * getJoinCompany; otherwise Rong IM connects and success is reported. Alias requests pass through
 * mHandler so the JPush callback can resend them later.
 */
package com.welvivia.login.model;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.utils.AppUtil;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.AccountAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.company.activity.CompanyJoinSuccessActivity;
import com.welvivia.company.activity.CompanyOperationActivity;
import com.welvivia.company.model.CompanyResult;

import io.rong.imlib.RongIMClient;

import java.util.Set;

import org.json.JSONException;

public class LoginUtils {
    /**
     * What code on mHandler meaning "set msg.obj as the JPush alias".
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Provides mSettings for saving data and serves as the context for JPush, Rong IM and
     * navigation.
     */
    private BaseActivity mActivity;
    private String userName;
    private String passWord;
    private LoginStateInterface mLoginStateInterface;

    public LoginUtils(BaseActivity activity, String userName,
                      String password, LoginStateInterface listener) {
        mActivity = activity;
        this.userName = userName;
        this.passWord = password;
        this.mLoginStateInterface = listener;
    }

    /**
     * Sends loginKey, password and source (the device model from Build.MODEL). A transport failure
     * and a JSONException raised while sending both report the same network-error text, and
     * success is only reported later from getLoginEmp.
     */
    public void login() {
        RequestParams params = new RequestParams();
        params.put("loginKey", userName);
        params.put("password", passWord);
        params.put("source", Build.MODEL);
        try {
            new AccountAPI().login(params, new XYHttpResponseHandler(new XYHttpResponseInterface() {

                @Override
                public void onSuccess(String str) {
                    Register register = JSON.parseObject(str, Register.class);
                    // A null object means the login was refused, and errorCode picks the message:
                    // PasswordError gets the wrong-credentials text, any other code gets a generic
                    // retry text.
                    if (register.getObject() != null) {
                        // 获得当前登录人员的accessToken以Header的方式添加到后续的http请求中
                        BaseUrls.accessToken = register.getObject().toString();
                        // 记住用户名和密码
                        mActivity.mSettings.getPreferences().edit()
                                .putString("USER_NAME", userName)
                                .putString("USER_PWD", passWord).commit();
                        // 获得当前登录人员的信息
                        getLoginEmp();
                    } else {
                        String s = "";
                        if ("PasswordError".equals(register.errorCode)) {
                            s = "用户名，密码错误，请确认后重新登录！";
                        } else {
                            s = "登陆异常，稍后重新登录！";
                        }
                        mLoginStateInterface.failed(s);
                    }

                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    mLoginStateInterface.failed("网络异常");
                }

            }));
        } catch (JSONException e) {
            e.printStackTrace();
            mLoginStateInterface.failed("网络异常");
        }
    }

    /**
     * Called only from login's success path, after BaseUrls.accessToken has been set.
     */
    private void getLoginEmp() {
        try {
            new AccountAPI().getLoginEmpInfo(new XYHttpResponseHandler(new XYHttpResponseInterface() {

                @Override
                public void onSuccess(String str) {
                    try {
                        EmpResult empResult = JSON.parseObject(str, EmpResult.class);
                        // A null errorCode is the success case. Any errorCode, or any exception
                        // thrown while handling the reply, reports the same server-error text.
                        if (empResult.getErrorCode() == null) {
                            BaseUrls.loginEmp = empResult.object;
                            mActivity.mSettings.getPreferences().edit()
                                    .putString("USER_ID", BaseUrls.loginEmp.getId() + "").commit();
                            // Example: a UUID of 1a2b-3c4d becomes the alias 1a2b3c4d; a null or
                            // empty UUID sets no alias.
                            String alias = BaseUrls.loginEmp.getUuid();

                            if (alias != null && !alias.equals("")) {
                                alias = alias.replace("-", "");
                                // Routed through mHandler so the first attempt and the delayed
                                // retry in mAliasCallback share the MSG_SET_ALIAS path.
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
                            }

                            if (JPushInterface.isPushStopped(mActivity)) {
                                JPushInterface.resumePush(mActivity);
                            }

                            // The no-company branch navigates on its own and never calls
                            // success(); a user with a company connects to Rong IM and gets
                            // success() at once.
                            if (BaseUrls.loginEmp.getCompanyId() == null) {
                                getJoinCompany();
                            } else {
                                io.rong.imlib.RongIMClient.connect(BaseUrls.loginEmp.getImToken(),
                                        new RongIMClient.ConnectCallback() {

                                            @Override
                                            public void onTokenIncorrect() {

                                            }

                                            @Override
                                            public void onSuccess(String arg0) {
                                                Log.e("RongIm connect", "success");
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode arg0) {
                                                Log.e("RongIm connect", "failed");
                                            }
                                        });
                                // Called right after connect() starts, not from its callbacks, so
                                // the login still counts as a success if the IM connection fails
                                // later.
                                mLoginStateInterface.success();
                            }

                        } else {
                            mLoginStateInterface.failed("服务器异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoginStateInterface.failed("服务器异常");
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    mLoginStateInterface.failed("网络异常");
                }

            }));
        } catch (JSONException e) {
            e.printStackTrace();
            mLoginStateInterface.failed("网络异常");
        }
    }


    private void getJoinCompany() {
        try {
            new AccountAPI().getJoinCompany(new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    // A null errorCode means the user has joined a company, and the result goes to
                    // CompanyJoinSuccessActivity as the serializable extra companyResult.
                    // HasnotJoinAnyCompany opens CompanyOperationActivity, and any other code only
                    // shows a toast.
                    CompanyResult companyResult = JSON.parseObject(str, CompanyResult.class);
                    if (companyResult.getErrorCode() == null) {
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        intent.setClass(mActivity, CompanyJoinSuccessActivity.class);
                        b.putSerializable("companyResult", companyResult);
                        intent.putExtras(b);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } else {
                        if ("HasnotJoinAnyCompany".equals(companyResult.getErrorCode())) {
                            mActivity.redirectActivityAndFinish(mActivity, CompanyOperationActivity.class);
                        } else {
                            mActivity.showToast("系统异常，请稍后重新登录！");
                        }
                    }
                    // Runs on every reply branch, including the error codes, so the caller can
                    // close its dialog; failed() is used here only for network errors.
                    mLoginStateInterface.dismissDialog();
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    mLoginStateInterface.failed("网络异常");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mLoginStateInterface.failed("网络异常");
        }
    }

    /**
     * Bound to the looper of the thread that creates LoginUtils. MSG_SET_ALIAS sets msg.obj as the
     * alias with no tags, and other codes are ignored.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(mActivity, (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is logged as success. For 6002, logged as a timeout, the same alias is
            // requested again after 1000 * 60 = 60000 ms, but only while AppUtil reports a
            // connection. Any other code is only logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("LoginUtils", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("LoginUtils", logs);
                    if (AppUtil.isConnected(mActivity)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i("LoginUtils", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("LoginUtils", logs);
            }

        }

    };

    /**
     * Fetches the account id and queues it as the alias; the Register object string is parsed with
     * Long.valueOf, so "1024" becomes the alias "1024".
     */
    private void setAlias() {
        try {
            new AccountAPI().getAccountId(new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    Register register = JSON.parseObject(str, Register.class);
                    if (register.getErrorCode() == null) {
                        Long alias = Long.valueOf(register.getObject());
                        if (alias != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias.toString()));
                        }
                    }

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
