package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

/**
 * The list reads use get, and only the batch completion posts. The "do" lists split into two
 * states and the "look" lists into three. Each state is its own endpoint, so a full view needs one
 * request per state.
 */
public class PaymentAPI {
	/**
	 * 　执行 - 待处理的收款任务列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getDoWaitList(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PAYMENTDOWAIT, params, handler);
	}

	/**
	 * 　执行 - 已完成的收款任务列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getDoFinishList(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PAYMENTDOFINISH, params, handler);
	}

	/**
	 * 　 收款待执行批量完成
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void doBatchProcess(RequestParams params,
			XYHttpResponseHandler handler) {
		
		// Posted, so the batch of items in params travels in the request body rather than the URL.
		TodayTaskRestClient.post(BaseUrls.URL_PAYMENTDOBATCH, params, handler);
	}

	/**
	 * 　查看 - 待划拨的收款任务列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getLookWaitList(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PAYMENTLOOKWAIT, params, handler);
	}

	/**
	 * 　查看 - 进行中的收款任务列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getLookDoingList(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PAYMENTLOOKDOING, params, handler);
	}

	/**
	 * 查看 - 已完成的收款任务列表
	 * 
	 * @param params
	 *            请求参数
	 * @param handler
	 *            结果处理
	 */
	public void getLookFinishList(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_PAYMENTLOOKFINISH, params, handler);
	}
}
