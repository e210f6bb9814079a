package com.welvivia.base.activity;

import android.os.Bundle;

import com.welvivia.todayTask.R;

import me.maxwin.view.XListView;

/**
 * List screen on the shared base frame. The pull-to-refresh list xListView fills the container;
 * subclasses set its adapter and load data in onRefresh/onLoadMore.
 */
public class BaseSearchListActivity extends BaseActivity implements XListView.IXListViewListener {

	public XListView xListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_basesearchlist);
		xListView = (XListView) findViewById(R.id.list);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
}
