/*
 * Reads points data with get: the user's point history, the ranking, and a defeat call that takes
 * no arguments and sends null params.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class PointAPI {

	/* 我的积分查询 */
	public void myPointList(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_INTEGRALLIST,params,handler);
	}
	
	/**
	 * 积分排行
	 */
		public void pointRanking(RequestParams params, XYHttpResponseHandler handler) {
			TodayTaskRestClient.get(BaseUrls.URL_INTEGRALTOPTEN,params,handler);
	}
	
	
	/* 打倒龙王 */
	/**
	 * 无参数
	 */
	public void defeat(XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_INTEGRALDEFEAT,null,handler);
	}

}
