/*
 * Wraps each account endpoint in one method: login, the logged-in user and their companies,
 * verification codes for sign-up and password reset, and profile, avatar and password changes.
 * Each method hands the caller's params and handler to TodayTaskRestClient with a fixed BaseUrls
 * constant and returns before the server answers, so results arrive only through the handler.
 * Lookups that take no input use get with null params, and every call that sends input uses post.
 * The class keeps nothing between calls, so the caller decides the order of fetching, checking and
 * setting codes.
 */
package com.welvivia.base.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

import org.json.JSONException;

/**
 * Silences deprecation warnings for every member of the class, not just one method.
 */
@SuppressWarnings("deprecation")
public class AccountAPI {
    /**
     * 用户登录接口
     *
     * @throws JSONException
     */
    public void login(RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.post(BaseUrls.URL_LOGIN, params, asyncHttpResponseHandler);
    }

    /**
     * 获取登陆人信息
     *
     * @throws JSONException
     */
    public void getLoginEmpInfo(AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        // Passes null params, so the caller cannot narrow or filter this lookup.
        TodayTaskRestClient.get(BaseUrls.URL_GETLOGINEMP, null, asyncHttpResponseHandler);
    }

    /**
     * 获取验证码
     */
    public void getAuthCode(RequestParams params,
            XYHttpResponseHandler handler) {
        // Unlike login and the lookups, this and the following account calls take an
        // XYHttpResponseHandler rather than any AsyncHttpResponseHandler, so callers must supply
        // that type.
        TodayTaskRestClient.post(BaseUrls.URL_GET_AUTHCODE, params, handler);
    }

    /**
     * 校验验证码
     */
    public void checkAuthCode(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_CHECK_AUTHCODE, params, handler);
    }

    /**
     * 设置用户名，密码，头像
     */
    public void setAccountInfo(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_SET_ACCOUNT_INFO, params, handler);
    }

    /**
     * 获取验证码—忘记密码使用
     */
    public void getAuthCodeForForgetPassword(RequestParams params , XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_GET_AUTHCODEFORFORGETPASSWORD, params, handler);
    }

    /**
     * 校验验证码
     */
    public void checkAuthCodeForForgetPassword(RequestParams params , XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_GET_CHECKAUTHCODEFORGETPASSWORD, params, handler);
    }

    /**
     * 设置新密码
     */
    public void setNewPasswordForForgetPassword(RequestParams params , XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_GET_SETNEWPASSWORDFORGETPASSWORD, params, handler);
    }

    /**
     * 获取登陆人已加入的公司
     *
     * @throws JSONException
     */
    public void getJoinCompany(AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.get(BaseUrls.URL_GETJOINCOMPANY, null, asyncHttpResponseHandler);
    }

    /**
     * 获取当前 账号id
     * (服务器端获取)
     *
     * @throws JSONException
     */
    public void getAccountId(AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.get(BaseUrls.URL_GETCURRENTACCOUNTID, null, asyncHttpResponseHandler);
    }

    /**
     * 上传个人头像(参数图片名couldName)
     */
    public void uploadUserImg(RequestParams params, XYHttpResponseHandler handler) {
        // Nothing is added to params here, so the caller must already have put in everything the
        // upload needs.
        TodayTaskRestClient.post(BaseUrls.URL_UPDATE_USERIMG, params, handler);
    }

    /**
     * 保存个人信息 包含职位修改、(性别，验证方式codeType:0 微信 1蓝牙 2视频 3人脸,手机)
     */
    public void modifyUserEmp(RequestParams params, XYHttpResponseHandler handler) {
        // The codeType values listed above are passed through unchanged, and nothing here checks
        // their range.
        TodayTaskRestClient.post(BaseUrls.URL_SAVEEMP, params, handler);
    }

    /**
     * 修改密码
     */
    public void modifyUserPassword(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_EDITPWD, params, handler);
    }

}
