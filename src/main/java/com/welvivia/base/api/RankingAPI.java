/*
 * Fetches three leaderboards, for check-ins, 3 Stars daily tasks and likes, each by posting params
 * to its BaseUrls endpoint. Every method declares JSONException, so callers must catch or rethrow
 * it.
 */
package com.welvivia.base.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class RankingAPI {
	/**
	 * 签到排行榜
	 * 
	 * @throws JSONException
	 */
	public void signRankingList(RequestParams params, AsyncHttpResponseHandler handler) throws JSONException {
		TodayTaskRestClient.post(BaseUrls.URL_SIGNINLISTALL, params, handler);
	}

	/**
	 * 3 Stars当日任务排行
	 * 
	 * @throws JSONException
	 */
	public void threeStarsTaskRankingList(RequestParams params, AsyncHttpResponseHandler handler) throws JSONException {
		TodayTaskRestClient.post(BaseUrls.URL_DRTHREESTARSCOUNT, params, handler);
	}

	/**
	 * 点赞排行榜
	 * 
	 * @throws JSONException
	 */
	public void praiseTopList(RequestParams params, AsyncHttpResponseHandler handler) throws JSONException {
		TodayTaskRestClient.post(BaseUrls.URL_POSTPRAISETOPLIST, params, handler);
	}

}
