/*
 * Lists the stages of one project whose id arrives as the "selectedProjectStageId" extra.
 * onRefresh clears the list and calls initData, which asks ProjectAPI for all stages of that id in
 * one request and appends them. There is no paging, so load-more stays disabled. Error codes and
 * unparseable responses show a toast, a failed request shows none, and each path ends in
 * refreshList.
 */
package com.welvivia.task.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.ProjectAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.adapter.ProjectStageSelectAdapter;
import com.welvivia.task.model.ProjectStage;
import com.welvivia.task.model.ProjectStageResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectStageListActivity extends BaseSearchListActivity {

	private ProjectStageSelectAdapter mAdapter;
	private List<ProjectStage> projectStages = new ArrayList<ProjectStage>();
	private Long projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onRefresh();

	}

	private void initView() {
		this.setTitle(R.string.projectStage_list);
		// projectId is null when the extra is absent, and that value is what the request then
		// carries.
		projectId =(Long) getIntent().getSerializableExtra("selectedProjectStageId");
		mAdapter = new ProjectStageSelectAdapter(this, projectStages);
		xListView.setAdapter(mAdapter);
		xListView.setPullLoadEnable(false);

	}

	private void initData() {
		RequestParams requestParams = new RequestParams("projectId", projectId);

		new ProjectAPI().projectSatgeList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String response) {
				try {
					ProjectStageResult projectStageResult = JSON.parseObject(response, ProjectStageResult.class);
					if (projectStageResult.getErrorCode() == null) {
						projectStages.addAll(projectStageResult.list);
					} else {
						showToast(projectStageResult.errorCode);
					}
				} catch (Exception e) {
					showToast("网络异常，请稍后再试！");
				}
				refreshList();
			}

			@Override
			public void onFailure(Throwable throwable, String msg) {
				refreshList();
			}
		}));
	}

	private void refreshList() {
		// Only stopRefresh is called because load-more is never enabled on this list.
		xListView.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void onRefresh() {
		xListView.showFresh();
		// Clearing first keeps a repeated refresh from appending the same stages twice.
		projectStages.clear();
		initData();

	}

}
