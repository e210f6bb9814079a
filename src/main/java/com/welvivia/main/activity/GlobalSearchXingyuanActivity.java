/*
 * Searches the locally stored instant messages for a key and shows the matches in a
 * pull-to-refresh list. onCreate builds the views, reads the "searchContent" extra and runs the
 * first query through getData. globalSearch, the base activity's search callback, clears the list
 * when the text is empty and queries otherwise. Pull-to-refresh reruns the last key. Every path
 * ends in refreshList, which stops the refresh spinner and tells the adapter that the data
 * changed.
 */
package com.welvivia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.main.adapter.GlobalSearchXingyuanAdapter;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * @ClassName GlobalSearchXingyuanActivity
 * @description 首页--搜索
 *
 */
public class GlobalSearchXingyuanActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * This is the list given to the adapter, so getData clears and refills it in place and never
	 * replaces it; notifyDataSetChanged then shows the new rows.
	 */
	public List<InstantMessage> mListData = new ArrayList<InstantMessage>();
	private XListView listview;
	private TextView searchType_text;
	private InstantMessageDao messageDao;

	GlobalSearchXingyuanAdapter mAdapter;
	LoadingDialog mLoadDialog;
	/**
	 * Holds the last key queried. It starts as the intent extra, getData overwrites it, and
	 * onRefresh reuses it.
	 */
	public String searchContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_global_search_list);
		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.three_stars_task_ranking);
		setTitleLayoutVisiable(false);
		setGlobalSearchVisible();
		searchType_text = (TextView) this.findViewById(R.id.searchType_text);
		searchType_text.setText("消息");
		messageDao = new InstantMessageDao(this);
		listview = (XListView) findViewById(R.id.list);
		mAdapter = new GlobalSearchXingyuanAdapter(this, mListData);
		listview.setPullRefreshEnable(true);
		// getData loads every match in one DAO call, so loading more is disabled and onLoadMore
		// does nothing.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);

		mLoadDialog = new LoadingDialog(mContext);
		setViewListener(this);

		searchContent = getIntent().getStringExtra("searchContent");
		global_search_Edit.setText(searchContent);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// globalHideSoft is called on every scroll state change, so starting to drag the
				// list runs it.
				globalHideSoft();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private void initData() {
		getData(searchContent);
	}

	@Override
	public void globalSearch(String globalContent) {
		super.globalSearch(globalContent);

		if ("".equals(globalContent)) {
			mListData.clear();
			refreshList();
		} else {
			getData(globalContent);
		}
	}

	private void getData(String globalContent) {
		searchContent = globalContent;
		mListData.clear();
		List<InstantMessage> list = messageDao.findAllByKey(globalContent);
		// When the query returns null or nothing, the list stays empty. refreshList still runs, so
		// the spinner stops and the old rows disappear.
		if (list != null && list.size() > 0) {
			mListData.addAll(list);
		}
		refreshList();
	}

	@Override
	public void onRefresh() {
		if (!"".equals(searchContent)) {
			getData(searchContent);
		}
	}

	@Override
	public void onLoadMore() {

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
	 * 刷新页面
	 */
	protected void refreshList() {
		// The spinner is stopped on every reload, including the first one from onCreate, which was
		// not started by a pull.
		listview.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}

}
