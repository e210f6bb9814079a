/*
 * Shows a paged praise ranking in a pull-to-refresh list, fetching each page from RankingAPI.
 * onRefresh resets the page counter to 1 and onLoadMore keeps it; both call getData, whose
 * callback parses the reply, updates mListData and then calls refreshList. mListData is the same
 * list the adapter reads, so every clear and append shows once the adapter is notified.
 */
package com.welvivia.ranking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.RankingAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.ranking.adapter.PraiseRankingAdapter;
import com.welvivia.ranking.model.RankingBean;
import com.welvivia.ranking.model.RankingBeanResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

public class PraiseRankingActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	PraiseRankingAdapter mAdapter;
    private XListView listview;
	LoadingDialog mLoadDialog;
	public List<RankingBean> mListData = new ArrayList<RankingBean>();
	/**
	 * Next page to request; starts at 1 and advances only after a non-empty page arrives.
	 */
	int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_rankings);
		initView();
		onRefresh();
	}
	private void initView() {
		this.setTitle(R.string.praise_ranking);
        listview = (XListView)this.findViewById(R.id.list);
		this.mAdapter = new PraiseRankingAdapter(this,mListData);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		mLoadDialog = new LoadingDialog(mContext);
		this.setViewListener(this);
        LinearLayout main = (LinearLayout)this.findViewById(R.id.main);
		main.setOnTouchListener(this);
	}
	public void getData() {
		// The dialog stays up until refreshList dismisses it from one of the callback paths.
		mLoadDialog.showDialog("数据加载中...");
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", String.valueOf(page));
		try {
			new RankingAPI().praiseTopList(requestParams,new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
				@Override
				public void onSuccess(String content) {
					try {
						RankingBeanResult result = JSON.parseObject(content, RankingBeanResult.class);
						// A null error code is taken as success; any other value shows a server
						// error toast and leaves the list as it was.
						if(result.getErrorCode() == null){
							// Only the first page replaces the content; later pages are appended.
							if (page == 1) {
								mListData.clear();
							}
							if (result.getList()!= null && result.getList().size() > 0) {
								mListData.addAll(result.getList());
								refreshList();
								page++;
								// A page shorter than 10 means there is no more data. For example,
								// page 1 with 10 entries keeps load-more on and moves page to 2,
								// and a next page with 4 entries moves page to 3 and turns
								// load-more off. This check must run after refreshList, which
								// turns load-more back on.
								if(result.getList().size()<10){
									listview.setPullLoadEnable(false);
								}
							} else {
								showToast("没有更多数据！");
								refreshList();
								listview.setPullLoadEnable(false);
							}
						}else{
							showToast("服务器异常，请稍后再试！");
							refreshList();
						}
					} catch (Exception e) {
						showToast("网络异常，请稍后再试！");
						refreshList();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {refreshList();}
			}));
		} catch (JSONException e) {e.printStackTrace();}
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onRefresh() {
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
	/**
	 * Ends both list animations, re-enables load-more, redraws from mListData and closes the
	 * loading dialog. Each success branch and onFailure end here.
	 */
	protected void refreshList() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
		mLoadDialog.dismiss();
	}

}
