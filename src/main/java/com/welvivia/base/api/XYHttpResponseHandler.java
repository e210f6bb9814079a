/*
 * Adapts the async HTTP library's callbacks to the app's XYHttpResponseInterface. On success the
 * raw response text is logged and passed straight on. On failure it is logged, a network-error
 * toast is shown on whichever base activity the constructor received, and then the error is passed
 * on. Each constructor stores the interface plus at most one activity, so the one-argument form
 * never shows a toast.
 */
package com.welvivia.base.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.activity.BaseExpandableListActivity;
import com.welvivia.base.activity.BaseFragmentActivity;

/**
 * @Description: 请求返回处理函数
 * @ClassName: XYHttpResponseHandler
 * 
 */
public class XYHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Must not be null: both callbacks call it without checking.
	 */
	private XYHttpResponseInterface mXYHttpResponseInterface;

	/**
	 * At most one of these three is set, according to the constructor used.
	 */
	private BaseActivity mActivity;
	private BaseFragmentActivity mFragmentActivity;
	private BaseExpandableListActivity mExpandActivity;

	public XYHttpResponseHandler(
			XYHttpResponseInterface mXYHttpResponseInterface) {
		this.mXYHttpResponseInterface = mXYHttpResponseInterface;
	}

	public XYHttpResponseHandler(BaseActivity mActivity,
			XYHttpResponseInterface mXYHttpResponseInterface) {
		this.mActivity = mActivity;
		this.mXYHttpResponseInterface = mXYHttpResponseInterface;
	}

	public XYHttpResponseHandler(BaseFragmentActivity mActivity,
			XYHttpResponseInterface mXYHttpResponseInterface) {
		this.mFragmentActivity = mActivity;
		this.mXYHttpResponseInterface = mXYHttpResponseInterface;
	}

	public XYHttpResponseHandler(BaseExpandableListActivity mActivity,
			XYHttpResponseInterface mXYHttpResponseInterface) {
		this.mExpandActivity = mActivity;
		this.mXYHttpResponseInterface = mXYHttpResponseInterface;
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		Log.e("返回报文", content);
		mXYHttpResponseInterface.onSuccess(content);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		// Concatenating with "" turns a null body into the text "null" before logging.
		Log.e("错误信息", "" + content);
		// The activities are checked in this order, and only the first non-null one shows the
		// toast.
		if (mActivity != null) {
			mActivity.showToast("网络异常");
		} else if (mFragmentActivity != null) {
			mFragmentActivity.showToast("网络异常");
		} else if (mExpandActivity != null) {
			mExpandActivity.showToast("网络异常");
		}
		// The caller's callback runs after the toast, even when no activity was given.
		mXYHttpResponseInterface.onFailure(error, content);
	}
}
