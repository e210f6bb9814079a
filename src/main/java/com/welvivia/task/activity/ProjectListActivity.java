/*
 * Paged, searchable project list. onRefresh clears the list, resets to page 1 and calls initData;
 * onLoadMore advances pageNumber and calls initData. initData posts the page and any search text
 * to ProjectAPI and appends the returned projects. An error code, a parse exception or a failed
 * request steps the page back, and each callback ends in refreshList.
 */
package com.welvivia.task.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.ProjectAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.adapter.ProjectSelectAdapter;
import com.welvivia.task.model.Project;
import com.welvivia.task.model.ProjectResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectListActivity extends BaseSearchListActivity {

	private ProjectSelectAdapter mAdapter;
	/**
	 * Passed to the adapter, and cleared and refilled in place rather than replaced.
	 */
	private List<Project> projects = new ArrayList<Project>();
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onRefresh();

	}

	private void initView() {
		this.setTitle(R.string.project_message);
		this.setSingleSearchVisiable();
		mAdapter = new ProjectSelectAdapter(this, projects);
		xListView.setAdapter(mAdapter);
		xListView.setPullLoadEnable(true);

	}

	private void initData() {
		RequestParams requestParams = new RequestParams("page", pageNumber);
		// Empty search text leaves searchName out of the request entirely.
		if (!"".equals(single_search_input_new.getText().toString())) {
			requestParams.put("searchName", single_search_input_new.getText().toString());
		}

		new ProjectAPI().projectList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String response) {
				try {
					ProjectResult projectResult = JSON.parseObject(response, ProjectResult.class);
					if (projectResult.getErrorCode() == null) {
						projects.addAll(projectResult.list);
					} else {
						showToast(projectResult.errorCode);
						// The guard keeps page 1 from dropping to 0; e.g. a failed load of page 3
						// resets to 2, so the next load-more asks for 3 again.
						if (pageNumber > 1) pageNumber--;
					}
				} catch (Exception e) {
					// Keep the page number so the next load-more asks for the same page again.
					if (pageNumber > 1) pageNumber--;
				}
				refreshList();
			}

			@Override
			public void onFailure(Throwable throwable, String msg) {
				if (pageNumber > 1) pageNumber--;
				refreshList();
			}

		}));
	}

	private void refreshList() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Load-more is re-enabled after every response, including error and failure paths.
		xListView.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void singleSearch(String content) {
		super.singleSearch(content);
		// Searching restarts from page 1, and initData reads the input field again on each call.
		onRefresh();

	}

	@Override
	public void onRefresh() {
		xListView.showFresh();
		projects.clear();
		pageNumber = 1;
		initData();

	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		initData();
	}
}
