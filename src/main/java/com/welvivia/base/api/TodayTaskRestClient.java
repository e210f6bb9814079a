/*
 * Sends every get and post through one shared AsyncHttpClient. Each call first runs prepare, which
 * sets the timeout and the accessToken header on that shared client. It then maps a robot host URL
 * onto this server and wraps the caller's handler in a Relay that hands the reply to the main
 * thread. Timeout and header apply to the whole client, so they hold for all requests started
 * afterwards.
 */
package com.welvivia.base.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.welvivia.base.config.BaseUrls;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求，所有接口共用一个AsyncHttpClient，登录后带上accessToken请求头
 */
public class TodayTaskRestClient {

	// 机器人外部接口的主机，请求改发到本服务器的 /openapi/api
	private static final String ROBOT_HOST = "http://www.tuling123.com";

	// 发布动态（多张图片上传）前置为true，该次请求放宽超时
	public static boolean isCreatePost = false;

	private static final int TIMEOUT = 10 * 1000;
	private static final int TIMEOUT_CREATE_POST = 60 * 1000;

	// 1.4.4所有请求共用一个HttpContext，并发时会读到别的请求已释放的连接（Adapter is detached.），应答丢失；每个请求改用自己的子上下文
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		prepare();
		client.get(getAbsoluteUrl(url), params, new Relay(responseHandler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		prepare();
		client.post(getAbsoluteUrl(url), params, new Relay(responseHandler));
	}

	private static void prepare() {
		// The flag is used by the next request only: set it true, then a post gets 60 s and the
		// following get is back to 10 s.
		client.setTimeout(isCreatePost ? TIMEOUT_CREATE_POST : TIMEOUT);
		isCreatePost = false;
		if (BaseUrls.accessToken != null) {
			client.addHeader("accessToken", BaseUrls.accessToken);
		} else {
			// Removed when there is no token, so no header left from an earlier token is sent.
			client.removeHeader("accessToken");
		}
	}

	private static String getAbsoluteUrl(String url) {
		// The whole URL, path and query included, is replaced; only params still go along.
		if (url.startsWith(ROBOT_HOST)) {
			return BaseUrls.API_ADDR + "/openapi/api";
		}
		return url;
	}

	// 1.4.4只弱引用应答处理器，应答交到主线程前若遇GC，回调就丢了；改由请求线程把应答post到主线程，任务强引用处理器
	private static class Relay extends AsyncHttpResponseHandler {
		private final AsyncHttpResponseHandler target;

		Relay(AsyncHttpResponseHandler target) {
			this.target = target;
			// Synchronous mode runs the callbacks on the request thread, so the overrides below do
			// the main-thread hop themselves.
			setUseSynchronousMode(true);
		}

		@Override
		public void onSuccess(final int statusCode, final Header[] headers, final byte[] body) {
			// A Handler on the main looper runs the target on the UI thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.onSuccess(statusCode, headers, body);
				}
			});
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers, final byte[] body, final Throwable error) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.onFailure(statusCode, headers, body, error);
				}
			});
		}
	}
}
