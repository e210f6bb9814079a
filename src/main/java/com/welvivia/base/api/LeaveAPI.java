/*
 * Covers leave requests: listing and adding leave types, applicants viewing their own requests,
 * approvers listing and completing approvals, and looking up the approval flow. Each method
 * forwards to TodayTaskRestClient.get with a BaseUrls constant, and none uses post.
 */
package com.welvivia.base.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

import org.json.JSONException;

/**
 * Suppresses deprecation warnings for the whole class.
 */
@SuppressWarnings("deprecation")
public class LeaveAPI {

	/* 获取假期类型列表 */
	/**
	 * 
	 * @throws JSONException
	 */
	public void leaveTypeList(AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Only this method accepts any AsyncHttpResponseHandler and declares JSONException, and it
		// sends null params, so the type list cannot be filtered.
		TodayTaskRestClient.get(BaseUrls.URL_LEAVETYPELIST, null,
				asyncHttpResponseHandler);
	}

	/* 添加新的假期类型 */
	public void create(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LEAVETYPECREATE, params, handler);
	}

	/* 申请人查看自己的申请单 */
	/**
	 * （被审批人）
	 */
	public void look(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LEAVELOOK, params, handler);
	}

	/* 申请人查看我的申请单 */
	public void mylist(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LEAVEMYLIST, params, handler);
	}

	/* 审批界面的审批完结按钮 */
	public void approve(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LEAVEAPPROVE, params, handler);
	}

	/* 审批人查看审批单 */
	public void approvelist(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LEAVEAPPROVELIST, params, handler);
	}

	/* 申请页面查询审批流程按钮 */
	public void searchFlow(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LEAVESEARCHFLOW, params, handler);
	}

}
