/*
 * Runs a paged server search for tasks that match the typed text and lists them with
 * pull-to-refresh and load-more. A new search or a non-empty refresh sets the page counter to 1.
 * Each successful response that carries a task section moves the counter forward, and load-more
 * asks for the page it holds. A first page replaces the list, later pages are appended, and fewer
 * than 10 items turns load-more off.
 */
package com.welvivia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.main.adapter.GlobalSearchTaskAdapter;
import com.welvivia.main.model.GlobalSearchBean;
import com.welvivia.main.model.GlobalSearchResult;
import com.welvivia.task.model.TaskBase;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class GlobalSearchTaskActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView searchType_text;// 全局搜索名字

	private XListView listview;

	public String searchContent;
	GlobalSearchTaskAdapter mAdapter;
	public List<TaskBase> mListData = new ArrayList<TaskBase>();

	LoadingDialog mLoadDialog;
	/**
	 * The next page to request, counted from 1.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_global_search_list);
		initView();
	}

	private void initView() {
		setTitleLayoutVisiable(false);
		setGlobalSearchVisible();
		searchType_text = (TextView) findViewById(R.id.searchType_text);
		searchType_text.setText("任务");
		
		listview = (XListView) findViewById(R.id.list);
		mAdapter = new GlobalSearchTaskAdapter(this, mListData);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);

		mLoadDialog = new LoadingDialog(mContext);

		setViewListener(this);
		searchContent = getIntent().getStringExtra("searchContent");
		global_search_Edit.setText(searchContent);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				globalHideSoft();
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	@Override
	public void globalSearch(String content) {
		super.globalSearch(content);
		searchContent = content;
		if ("".equals(content)) {
			mListData.clear();
			refreshList();
			// This has to come after refreshList, which turns load-more on.
			listview.setPullLoadEnable(false);
		} else {
			mPage = 1;
			globalSearchPostData(content);
		}
	}

	private void globalSearchPostData(String content) {
		RequestParams params = new RequestParams();
		params.put("page", mPage + "");
		params.put("key", content);
		// "task" picks the section that the handler reads back through getTask.
		params.put("searchType", "task");
		OtherAPI otherAPI = new OtherAPI();
		otherAPI.globalSearch(params, new XYHttpResponseHandler(
				new XYHttpResponseInterface() {
					@Override
					public void onSuccess(String content) {
						GlobalSearchResult result = JSON.parseObject(content,
								GlobalSearchResult.class);
						// A null error code means success; anything else shows a server-error
						// toast and keeps the list.
						if (result.getErrorCode() == null) {
							GlobalSearchBean bean = result.getObject();
							// Only page 1 clears the list, so load-more results are appended.
							if (mPage == 1) {
								mListData.clear();
							}
							if (bean != null && bean.getTask() != null) {
								if (bean.getTask().content != null) {
									mListData.addAll(bean.getTask().content);
								}
								// The page moves forward whenever the task section exists, even if
								// its content list is null.
								mPage++;
							}
							refreshList();
							
							// This follows refreshList so that a short page can turn load-more off
							// again. Example: 10 tasks on page 1 leave mPage at 2 with load-more
							// on; 3 tasks on page 2 are appended and load-more is turned off.
							if (bean == null || bean.getTask() == null || bean.getTask().content == null
                                    || bean.getTask().content.size() < 10) {
                                listview.setPullLoadEnable(false);
                            }
						} else {
							showToast("服务器异常，请稍后再试！");
							refreshList();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String str) {
						// After a network failure mPage is unchanged, so a retry asks for the same
						// page.
						showToast("网络异常，请稍后再试！");
						refreshList();
					}
				}));
	}

	@Override
	public void onRefresh() {
		// An empty query is not sent on refresh.
		if (!"".equals(searchContent)) {
			mPage = 1;
			globalSearchPostData(searchContent);
		}
	}

	@Override
	public void onLoadMore() {
		// This relies on mPage having been moved forward by the last successful response.
		globalSearchPostData(searchContent);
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
	 * 刷新列表
	 */
	protected void refreshList() {
		// Stops both animations and turns load-more on; the success path may turn it off
		// afterwards.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

}
