/*
 * Shows a paged points ranking that switches between all-time, monthly and weekly via three radio
 * buttons, each setting topType and restarting from page 1. getData sends topType and page; a
 * first-page response replaces the list, later pages append, and page only advances when items
 * came back. An empty page, or one with fewer than 10 items, turns load-more off. Each path except
 * an unrecognised error code ends in refeshList, which stops the indicators and closes the loading
 * dialog.
 */
package com.welvivia.point.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.PointAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.point.adapter.PointRankingAdapter;
import com.welvivia.point.model.PointRanking;
import com.welvivia.point.model.PointRankingResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class PointRankingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView listview;
	PointRankingAdapter mAdapter;

	public List<PointRanking> mListData = new ArrayList<PointRanking>();
	LoadingDialog mLoadDialog;
	private RadioButton total_ranking;
	private RadioButton monthly_ranking;
	private RadioButton week_ranking;

	/**
	 * One of "All", "Month" or "Week", sent as the topType request parameter.
	 */
	private String topType = "All";
	/**
	 * Next page to request; 1 means the next response replaces the list.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_point_ranking);

		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.point_ranking);
		listview = (XListView) findViewById(R.id.points_ranking);
		mAdapter = new PointRankingAdapter(PointRankingActivity.this, mListData);
		listview.setAdapter(mAdapter);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		total_ranking = (RadioButton) findViewById(R.id.total_ranking);
		monthly_ranking = (RadioButton) findViewById(R.id.monthly_ranking);
		week_ranking = (RadioButton) findViewById(R.id.week_ranking);
		mLoadDialog = new LoadingDialog(mContext);
		setViewListener(this, total_ranking, monthly_ranking, week_ranking);
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		listview.showFresh();
		getData();
	}

	public void getData() {
		mLoadDialog.showDialog("数据加载中...");
		RequestParams requestParams = new RequestParams();
		requestParams.put("topType", topType);
		requestParams.put("page", String.valueOf(page));
		new PointAPI().pointRanking(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String response) {
				try {
					PointRankingResult pointRankingResult = JSON.parseObject(response, PointRankingResult.class);
					if (pointRankingResult.getErrorCode() == null) {
						if (pointRankingResult.getList() != null && pointRankingResult.getList().size() > 0) {
							// 刷新
							if (page == 1) {
								// Old rows stay on screen during a refresh and are replaced only
								// when the first page arrives.
								mListData.clear();
							}
							mListData.addAll(pointRankingResult.getList());
							refeshList();
							page++;
							// Runs after refeshList, which re-enables load-more; a page of, say, 7
							// items then turns it off again.
							if (pointRankingResult.getList().size() < 10) {
								listview.setPullLoadEnable(false);
							}
						} else { // 数据加载完毕
							// An empty first page, such as a tab with no ranking, still clears the
							// rows left from the previous tab.
							if (page == 1) {
								mListData.clear();
							}
							showToast("没有更多数据！");
							refeshList();
							listview.setPullLoadEnable(false);
						}
					} else if ("Error".equals(pointRankingResult.getErrorCode())) {
						showToast("服务器异常，请稍后再试！");
						refeshList();
					}
				} catch (Exception e) {
					showToast("网络异常，请稍后再试！");
					refeshList();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String response) {
				refeshList();
			}
		}));
	}

	@Override
	public void onRefresh() {
		// Only the page resets here; the list is cleared in getData when the first page's response
		// comes back.
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void refeshList() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
		mLoadDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab sets its type and goes through onRefresh, so switching always starts again from
		// page 1.
		case R.id.total_ranking:
			topType = "All";
			onRefresh();
			break;

		case R.id.monthly_ranking:
			topType = "Month";
			onRefresh();
			break;

		case R.id.week_ranking:
			topType = "Week";
			onRefresh();
			break;
		default:
			break;
		}
	}
}
