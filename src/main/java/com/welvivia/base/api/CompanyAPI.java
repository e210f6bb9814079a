/*
 * Sends company membership and settings requests: cancelling a join, uploading a logo, and
 * creating, searching for, joining and renaming a company. Every method posts the caller's params
 * to a fixed BaseUrls constant through TodayTaskRestClient and returns at once, and the result
 * comes later through the handler. Only modifyCompanyName demands an XYHttpResponseHandler, while
 * the rest accept any AsyncHttpResponseHandler. The class keeps no state, so the caller must put
 * the companyId or name keys noted on each method into params.
 */
package com.welvivia.base.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

import org.json.JSONException;

public class CompanyAPI {
    /**
     * 取消加入公司
     * companyId
     *
     * @throws JSONException
     */
    public void cancelJoinCompany(RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.post(BaseUrls.URL_CANCELJOIN, params, asyncHttpResponseHandler);
    }

    /**
     * 上传公司图片(参数图片名couldName)
     */
    public void uploadCompanyLogo(RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.post(BaseUrls.URL_UPDATE_COMPANYLOGO, params, asyncHttpResponseHandler);
    }

    /**
     * 创建公司
     * name
     *
     * @throws JSONException
     */
    public void createCompany(RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.post(BaseUrls.URL_CREATECOMPANY, params, asyncHttpResponseHandler);
    }

    /**
     * 加入公司时模糊查询公司
     * name
     *
     * @throws JSONException
     */
    public void searchCompany(RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler)
            throws JSONException {
        TodayTaskRestClient.post(BaseUrls.URL_SELECTCOMPANY, params, asyncHttpResponseHandler);
    }

    /**
     * 加入公司
     * companyId
     *
     * @param params
     * @param handler
     */
    public void joinCompany(RequestParams params, AsyncHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_JOINCOMPANY, params, handler);
    }

    /**
     * 修改公司名字
     * 名字 name
     */
    public void modifyCompanyName(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_EDITCOMPANYNAME, params, handler);
    }

}
