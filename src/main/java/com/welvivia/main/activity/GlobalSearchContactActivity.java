/*
 * Searches employees in the local database for the typed text, limited to the logged-in user's
 * company schema, and shows the matches in a pull-to-refresh list. Each query loads every match at
 * once, so load-more paging stays off. The start text comes from the "searchContent" extra and is
 * echoed into the shared search box. Each later search from the base class replaces the list
 * contents.
 */
package com.welvivia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.EmpDao;
import com.welvivia.login.model.Emp;
import com.welvivia.main.adapter.GlobalSearchContactAdapter;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class GlobalSearchContactActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TextView searchType_text;// 全局搜索名字

	private XListView listview;
	private EmpDao empDao;

	public String searchContent;
	GlobalSearchContactAdapter mAdapter;
	public List<Emp> mListData = new ArrayList<Emp>();

	LoadingDialog mLoadDialog;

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
		searchType_text.setText("通讯录");
		
		listview = (XListView) findViewById(R.id.list);
		mAdapter = new GlobalSearchContactAdapter(this, mListData);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		// There is no paging: getData puts every match into the list at once.
		listview.setPullLoadEnable(false);
		listview.setAdapter(mAdapter);

		empDao = new EmpDao(this);
		mLoadDialog = new LoadingDialog(mContext);

		setViewListener(this);
		searchContent = getIntent().getStringExtra("searchContent");
		global_search_Edit.setText(searchContent);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any change in scroll state hides the soft keyboard.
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
		// An empty query empties the list without touching the database.
		if ("".equals(content)) {
			mListData.clear();
			refreshList();
			// Load-more is turned off again here, even though this screen never turns it on.
			listview.setPullLoadEnable(false);
		} else {
			getData(content);
		}
	}

	private void getData(String content) {
		searchContent = content;
		// Clearing first means a query with no matches, or a null result from the DAO, leaves an
		// empty list.
		mListData.clear();
		List<Emp> emps = empDao.findByKey(BaseUrls.loginEmp.getCompanySchema(),
				content);
		if (emps != null && emps.size() > 0) {
			mListData.addAll(emps);
		}
		refreshList();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reruns the last non-empty query against the database.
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
	 * 刷新列表
	 */
	protected void refreshList() {
		// Only the refresh header is stopped, because load-more is never turned on for this
		// screen.
		listview.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

}
