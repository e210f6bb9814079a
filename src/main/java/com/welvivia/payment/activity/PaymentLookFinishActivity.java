/*
 * Fills the shared list screen with finished items through getLookFinishList, using the same
 * paging as the other status tabs. onCreate sets tabNumber to 3 and loads page 1, and onLoadMore
 * fetches the next page. Every callback, including a failed or unparsable response, ends in
 * refreshList, which stops the indicators, redraws the adapter and closes the loading dialog.
 */
package com.welvivia.payment.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.api.PaymentAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.payment.model.PaymentDoListBean;

public class PaymentLookFinishActivity extends PaymentLookListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabNumber = 3;
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		xListView.showFresh();
		// Page must be back at 1 before getData reads it through getRequestParams.
		clearData();
		getData();
	}

	@Override
	public void getData() {
		PaymentAPI paymentApi = new PaymentAPI();
		paymentApi.getLookFinishList(getRequestParams(),
				new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

					@Override
					public void onSuccess(String response) {
						try {
							PaymentDoListBean data = JSON.parseObject(response,
									PaymentDoListBean.class);
							if (data.getErrorCode() == null) {
								if (page == 1) {
									// Only page 1 clears the list, so pages after the first
									// accumulate.
									mListDatas.clear();
								}
								if (data.getList() != null
										&& data.getList().size() > 0) {
									page++;
									mListDatas.addAll(data.getList());
								} else {
									isShowMore = false;
									showToast("没有更多数据！");
								}
								refreshList();
								// This runs after refreshList has turned load-more on, so a short
								// page, for example four items against the threshold of five,
								// turns it off again.
								if (data.getList() == null || data.getList().size() < 5)
									xListView.setPullLoadEnable(false);
							} else {
								refreshList();
							}
						} catch (Exception e) {
							showToast("网络异常");
							refreshList();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						refreshList();
					}
				}));

	}

	protected void refreshList() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
		mLoadingDialog.dismiss();
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		getData();
	}

}
