package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

/**
 * A wrapper with no state. projectList and myProjectList differ only in endpoint, and both forward
 * params unchanged.
 */
public class ProjectAPI {
	/**
	 * 查询所有项目列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void projectList(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PROJECTLIST, params, handler);
	}

	/**
	 * 我的部门可查询到的项目列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void myProjectList(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PROJECTMYLIST, params, handler);
	}
	
	/**
	 * 查询项目阶段列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void projectSatgeList(RequestParams params, XYHttpResponseHandler handler) {
		// The stage query is sent with get and the caller's params. Nothing here checks which keys
		// they hold.
		TodayTaskRestClient.get(BaseUrls.URL_PROJECTSTAGES, params, handler);
	}	
}
