/*
 * Base screen for the three status tabs. It sets up the pull-to-load list, its adapter and a
 * loading dialog, and holds the paging state that subclasses read and update. Subclasses override
 * getData to send their own request, using getRequestParams for the current page and clearData to
 * go back to page 1.
 */
package com.welvivia.payment.activity;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.payment.adapter.PaymentLookListAdapter;
import com.welvivia.payment.model.PaymentDoListItemBean;

import java.util.ArrayList;
import java.util.List;

public class PaymentLookListActivity extends BaseSearchListActivity {
	public LoadingDialog mLoadingDialog;
	public PaymentLookListAdapter mAdapter;
	public List<PaymentDoListItemBean> mListDatas = new ArrayList<PaymentDoListItemBean>();
	/**
	 * Starts at 0; clearData sets it to 1, and subclasses call clearData in onRefresh before their
	 * first request.
	 */
	public int page;
	public boolean isShowMore = true;
	public int tabNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleLayoutVisiable(false);
		xListView.setPullLoadEnable(true);
		mAdapter = new PaymentLookListAdapter(this);
		xListView.setAdapter(mAdapter);

		// The dialog is built on the parent activity, which for a tab child is the hosting tab
		// activity.
		mLoadingDialog = new LoadingDialog(getParent());

	}

	public void getData() {

	}

	public RequestParams getRequestParams() {
		RequestParams rParams = new RequestParams();
		rParams.put("page", String.valueOf(page));
		return rParams;
	}

	public void clearData() {
		page = 1;
	}
}
