package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class DeptAPI {
	/**
	 * 查询部门列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void deptList(RequestParams params, XYHttpResponseHandler handler) {
		// Both department calls forward params unchanged. Any difference in which departments come
		// back lies only in the endpoint.
		TodayTaskRestClient.get(BaseUrls.URL_DEPTLIST, params, handler);
	}

	/**
	 * 我可查询到的部门列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void myDeptList(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_DEPTMYLIST, params, handler);
	}
}
