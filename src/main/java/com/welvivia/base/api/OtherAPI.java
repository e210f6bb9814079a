/*
 * Groups unrelated requests, each passed through TodayTaskRestClient.get: check-in, the check-in
 * list and deletion, system messages, a chatbot reply and a global search.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class OtherAPI {

	/*当前登陆人的签到（task）*/
		/**
		 * 参数latValue corporation地址。
		 * lngValue
		 */
		public void signIn(RequestParams params, XYHttpResponseHandler handler) {
			TodayTaskRestClient.get(BaseUrls.URL_SIGNIN, params, handler);
		}
		
		/*我的签到列表*/
		/**
		 * startPage，pageNum
		 */
		public void signInList(RequestParams params, XYHttpResponseHandler handler) {
			TodayTaskRestClient.get(BaseUrls.URL_SIGNINLIST, params, handler);
		}
		
		/*删除签到表*/
		public void deleteSignIn(RequestParams params, XYHttpResponseHandler handler) {
			TodayTaskRestClient.get(BaseUrls.URL_DELETESIGNIN, params, handler);
		}
		
		/*获取系统消息*/
		/**
		 * 参数empId 
		 */
		public void getSystemMessage(RequestParams params, XYHttpResponseHandler handler) {
			TodayTaskRestClient.get(BaseUrls.URL_SYSTEMMESSAGE, params, handler);
		}
		
		/*获取机器人回复*/
		public void getRobotReply(RequestParams params, XYHttpResponseHandler handler) {
			// Unlike every other call here, the target is a literal absolute address rather than a
			// BaseUrls constant, so it does not follow any change to the base URL configuration.
			TodayTaskRestClient.get("http://www.tuling123.com/openapi/api", params, handler);
		}
		
		/**
		 * 全局搜索
		 */
		public void globalSearch(RequestParams params,
				XYHttpResponseHandler handler) {
			TodayTaskRestClient.get(BaseUrls.GLOBALSEARCH, params, handler);
		}
}
