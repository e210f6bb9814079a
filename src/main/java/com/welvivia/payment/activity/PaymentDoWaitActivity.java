/*
 * Shows a paged, pull-to-refresh list of items waiting for approval, lets the user tick rows or
 * select all, and sends the chosen items' reference numbers in one batch request. onRefresh resets
 * paging and selection and asks for page 1. onLoadMore reuses getData for the next page, and every
 * callback ends in refreshList, which stops the list's indicators and hands the list to the
 * adapter. The selection map is the same instance the adapter holds, so changes made here reach
 * the rows after notifyDataSetChanged. A submit always ends by reloading from page 1, which also
 * empties the selection.
 */
package com.welvivia.payment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.PaymentAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.payment.adapter.PaymentDoListAdapter;
import com.welvivia.payment.model.PaymentDoListBean;
import com.welvivia.payment.model.PaymentDoListItemBean;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

public class PaymentDoWaitActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	public XListView xListView;
	private PaymentDoListAdapter mAdapter;
	private List<PaymentDoListItemBean> mListDatas = new ArrayList<PaymentDoListItemBean>();
	private TextView mNextBtn;
	private TextView mSelectAllBtn;
	/**
	 * Next page to request. clearData sets it to 1, and it goes up only when a response brings at
	 * least one item, so an empty or failed page is asked for again on the next load-more.
	 */
	private int page = 1;
	/**
	 * Set to false when a page comes back empty; refreshList turns pull-to-load-more off while it
	 * is false.
	 */
	private boolean isShowMore = true;
	/**
	 * Selected rows keyed by their list position as a decimal string. The adapter receives this
	 * same instance, so it must be cleared, never replaced.
	 */
	public HashMap<String, PaymentDoListItemBean> multiSelect = new HashMap<String, PaymentDoListItemBean>();
	public boolean isChooseAll = false;// 是否全选标志
	public LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_paymentdo_wait);
		initView();
		// Loads page 1 as soon as the views exist; initView must run first because clearData
		// writes to the select-all button.
		onRefresh();
	}

	private void initView() {
		setTitleLayoutVisiable(false);
		xListView = (XListView) findViewById(R.id.list);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		mAdapter = new PaymentDoListAdapter(this, mListDatas, multiSelect);
		xListView.setAdapter(mAdapter);
		mNextBtn = (TextView) findViewById(R.id.next);
		mSelectAllBtn = (TextView) findViewById(R.id.select_all);
		setViewListener(this, mNextBtn,mSelectAllBtn);
		
		mLoadingDialog = new LoadingDialog(this);
		LinearLayout main=(LinearLayout)findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	@Override
	public void onRefresh() {
		xListView.showFresh();
		// Resets page before getData reads it, so a refresh always asks for page 1 and drops any
		// selection keyed to old positions.
		clearData();
		getData();
	}

	private void clearData() {
		page = 1;
		isShowMore = true;
		isChooseAll = false;
		mSelectAllBtn.setText(R.string.selectAll);
		multiSelect.clear();
	}

	private void getData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", String.valueOf(page));
		PaymentAPI paymentApi = new PaymentAPI();
		paymentApi.getDoWaitList(requestParams, new XYHttpResponseHandler(this,
				new XYHttpResponseInterface() {
					@Override
					public void onSuccess(String response) {
						try {
							PaymentDoListBean result = JSON.parseObject(
									response, PaymentDoListBean.class);
							// A null error code counts as success; any other value skips the data
							// handling.
							if (result.getErrorCode() == null) {
								if (page == 1) {
									// Page 1 gets a new list instead of clearing the old one;
									// refreshList then passes the new instance to the adapter
									// through setListDatas.
									mListDatas = new ArrayList<PaymentDoListItemBean>();
								}
								if (result.getList() != null
										&& result.getList().size() > 0) {
									page++;
									mListDatas.addAll(result.getList());
								} else {
									// An empty page ends loading more, and the toast depends on
									// whether any rows were loaded before.
									isShowMore = false;
									if (mListDatas != null
											&& mListDatas.size() > 0) {
										showToast("没有更多数据！");
									} else {
										showToast("没有待审批业务！");
									}
								}
								refreshList();
							} else {
								// An error response leaves data and paging unchanged but still
								// stops the refresh and load-more indicators.
								refreshList();
							}
						} catch (Exception e) {
							showToast("网络异常！");
							refreshList();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						refreshList();

					}
				}));
	}

	private void refreshList() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		if (isShowMore) {
			xListView.setPullLoadEnable(true);
		} else {
			xListView.setPullLoadEnable(false);
		}
		mAdapter.setListDatas(mListDatas);

	}

	@Override
	public void onLoadMore() {
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all:// 全选
			if(isChooseAll){
				isChooseAll = false;
				mSelectAllBtn.setText(R.string.selectAll);
				multiSelect.clear();
				mAdapter.notifyDataSetChanged();
			}else{
				isChooseAll = true;
				// With an empty list the flag and label still flip, but the map stays empty, so
				// next still reports that nothing is selected.
				mSelectAllBtn.setText(com.welvivia.android.R.string.cancel);
				if (mListDatas.size() > 0) {
					multiSelect.clear();
					for (int i = 0; i < mListDatas.size(); i++) {
						// Keys are positions: three rows give keys "0", "1" and "2" for rows 0 to
						// 2.
						multiSelect.put(String.valueOf(i), mListDatas.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		case R.id.next:// 提交审批
			if (multiSelect.size() == 0) {
				showToast("请先选择单据！");
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("");
			// HashMap iteration order is unspecified, so the reference numbers are joined in no
			// fixed row order.
			Iterator<String> iter = multiSelect.keySet().iterator();
			while (iter.hasNext()) {
				sb.append(multiSelect.get(iter.next()).getRefNo()).append(",");
			}
			// Drops the trailing comma. The size check above ensures at least one value was
			// appended, so "A,B," becomes "A,B".
			sb.deleteCharAt(sb.length()-1);
			String refNo = sb.toString();
			mLoadingDialog.showDialog("审核中...");
			submit(refNo);
			break;
		default:
			break;
		}
	}

	private void submit(String ids) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("refNo", ids);
		PaymentAPI paymentApi = new PaymentAPI();
		paymentApi.doBatchProcess(requestParams, new XYHttpResponseHandler(
				this, new XYHttpResponseInterface() {

					@Override
					public void onSuccess(String response) {
						try {
							BaseInfo baseInfo = JSON.parseObject(response,
									BaseInfo.class);
							if (baseInfo.getErrorCode() == null) {
								showToast("审批成功！");
								// Every outcome reloads from page 1, which clears the selection,
								// and closes the dialog opened in onClick.
								onRefresh();
								mLoadingDialog.dismiss();
							} else {
								showToast("网络异常");
								onRefresh();
								mLoadingDialog.dismiss();
							}
						} catch (Exception e) {
							showToast("网络异常");
							onRefresh();
							mLoadingDialog.dismiss();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						onRefresh();
						mLoadingDialog.dismiss();
					}
				}));
	}
}
