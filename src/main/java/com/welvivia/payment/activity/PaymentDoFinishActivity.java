/*
 * Loads the finished approval list page by page into an XListView. onCreate sets up the list and
 * calls onRefresh, which resets the page counter and fetches page 1; onLoadMore fetches the next
 * page through the same getData. Each response either appends items and advances the page or turns
 * off load-more, and refreshList then stops the list's spinners and hands mListDatas to the
 * adapter.
 */
package com.welvivia.payment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.PaymentAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.payment.adapter.PaymentDoListAdapter;
import com.welvivia.payment.model.PaymentDoListBean;
import com.welvivia.payment.model.PaymentDoListItemBean;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

//已办审批
public class PaymentDoFinishActivity extends BaseActivity implements
		XListView.IXListViewListener {
	public XListView					xListView;
	private List<PaymentDoListItemBean>	mListDatas	= new ArrayList<PaymentDoListItemBean>();
	private PaymentDoListAdapter			mAdapter;
	private LinearLayout				mBottomLL;
	/**
	 * Next page to request; it starts at 1 and only grows when a page returns items.
	 */
	private int							page		= 1;
	/**
	 * Cleared once a page comes back empty; refreshList uses it to switch pull-to-load-more on or
	 * off.
	 */
	private boolean						isShowMore	= true ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_paymentdo_wait);
		initView();
		onRefresh();
	}

	private void initView() {
		setTitleLayoutVisiable(false);
		xListView = (XListView) findViewById(R.id.list);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		mAdapter = new PaymentDoListAdapter(this, mListDatas,false);
		xListView.setAdapter(mAdapter);
		
		mBottomLL = (LinearLayout) findViewById(R.id.bottom);
		mBottomLL.setVisibility(View.GONE);
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}


	@Override
	public void onRefresh() {
		xListView.showFresh();
		clearData();
		getData();
	}

	private void clearData() {
		page = 1;
		isShowMore = true ;
	}

	private void getData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", String.valueOf(page));
		new PaymentAPI().getDoFinishList(requestParams, new XYHttpResponseHandler(
				this,new XYHttpResponseInterface() {
					
					@Override
					public void onSuccess(String response) {
						try {
							PaymentDoListBean result = JSON.parseObject(response, PaymentDoListBean.class);
							if (result.getErrorCode() == null) {
								if (result.getList() != null && result.getList().size() > 0) {
		
									// On the first page a new list replaces the old one, so a
									// refresh drops earlier items, e.g. after pages 1 and 2 a
									// refresh leaves only the new page 1.
									if (page == 1) {
										mListDatas = new ArrayList<PaymentDoListItemBean>();
									}
									// Moves to the next page only after items arrive, e.g. page 2
									// is requested next once page 1 returns a non-empty list.
									page++;
									mListDatas.addAll(result.getList());
		
								} else {
									isShowMore = false;
									if (page == 1) {
										mListDatas = new ArrayList<PaymentDoListItemBean>();
									}
									// The toast tells an empty page after earlier items apart from
									// a list that has no items at all.
									if (mListDatas != null && mListDatas.size() > 0) {
										showToast("没有更多数据！");
									} else {
										showToast("没有已审批业务！");
									}
								}
		
								refreshList();
							} else {
								// An error code and a parse failure both show the network toast
								// and still call refreshList so the spinners stop.
								showToast("网络异常！");
								refreshList();
							}
						} catch (Exception e) {
							showToast("网络异常！");
							refreshList();
						}
						
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the list keeps its data, page and load-more state; only the
						// spinners stop.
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
		// The adapter is given the current list object, which matters because page 1 replaces
		// mListDatas with a new list.
		mAdapter.setListDatas(mListDatas);

	}

	@Override
	public void onLoadMore() {
		getData();
	}

}
