package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

/**
 * Every call in this class uses get, including those that create, update, confirm, return or
 * delete. All params are therefore appended to the URL query. Each method forwards params
 * unchanged and issues one request, and the result comes back only through the handler.
 */
public class DailyReportAPI {
	/**
	 * 获取我的在该日报关联的任务列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getTaskForDailyReport(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_FILTERTASKS, params, handler);
	}

	/**
	 * 通过my日报过程中创建创建任务
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void createTask(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_CREATETASK, params, handler);
	}

	/**
	 * 经本人已确认的被提交日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void submitToMeConfirm(RequestParams params,
			XYHttpResponseHandler handler) {
		// Each of the four submission lists (to me or by me, pending or confirmed) is a separate
		// endpoint. Showing both states takes two requests.
		TodayTaskRestClient.get(BaseUrls.URL_SUBMITTOMECONFIRMED, params,
				handler);
	}

	/**
	 * 待我确认的被提交日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void submitToMePending(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_SUBMITTOME, params, handler);
	}

	/**
	 * 待确认我提交的日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void submitByMePending(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_SUBMITBYME, params, handler);
	}

	/**
	 * 经确认我提交的日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void submitByMeConfirm(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_SUBMITBYMECOMFIRED, params,
				handler);
	}

	/**
	 * 待我阅的抄送的日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void ccMePending(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_CCTOME, params, handler);
	}

	/**
	 * 已阅的抄送日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void ccByMeConfirm(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_CCTOMECOMFIRED, params, handler);
	}

	/**
	 * 点击批注
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void dailyReportConfirm(RequestParams params,
			XYHttpResponseHandler handler) {
		// Confirming and returning are separate endpoints. Nothing here stops a caller from
		// sending both for the same report.
		TodayTaskRestClient.get(BaseUrls.URL_DOPASS, params, handler);
	}

	/**
	 * 点击打回
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void dailyReportReturn(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_DORETURN, params, handler);
	}

	/**
	 * 更新日报内容
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void submitDailyReport(RequestParams params,
			XYHttpResponseHandler handler) {
		// The report content goes into the URL query along with the other params, because this
		// call uses get.
		TodayTaskRestClient.get(BaseUrls.URL_UPDATE, params, handler);
	}

	/**
	 * 查看日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void look(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_LOOK, params, handler);
	}

	/**
	 * 查看我的日报推送线路
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getMyDailyLine(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_DAILYLINE, params, handler);
	}
	/**
	 * 删除日报
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void deleteDaily(RequestParams params,
			XYHttpResponseHandler handler) {
		// Deletion uses get like the rest. The method sends one request per call and has no check
		// of its own against repeats.
		TodayTaskRestClient.get(BaseUrls.URL_DELETEDAILY, params, handler);
	}
}
