/*
 * Paged tag picker that returns the checked tags. checkStateMap, keyed by tag id and given to
 * TagSelectAdapter, holds the selection. onRefresh clears it together with the list, and initData
 * seeds it from the caller's "tagList" extra before requesting a page from TaskAPI. The complete
 * button returns the map's values as the "tags" extra. The add button opens TagCreateActivity,
 * whose RESULT_OK triggers a full refresh.
 */
package com.welvivia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.Tag;
import com.welvivia.base.model.TagListResult;
import com.welvivia.task.adapter.TagSelectAdapter;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagListActivity extends BaseSearchListActivity {

	private TagSelectAdapter mAdapter;
	private List<Tag> tags = new ArrayList<Tag>();
	private int pageNumber = 1;
	/**
	 * A tag appears at most once per id; since values are full Tag objects, seeded tags are
	 * returned even if their page was never loaded.
	 */
	public HashMap<String, Tag> checkStateMap = new HashMap<String, Tag>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onRefresh();

	}

	private void initView() {
		this.setTitle(R.string.tagName);
		mAdapter = new TagSelectAdapter(this, checkStateMap, tags);
		xListView.setAdapter(mAdapter);
		// Load-more starts disabled and is turned on by refreshList after the first response.
		xListView.setPullLoadEnable(false);
		setAddBtnVisiable();
		setCompleteBtnVisiable();
		setViewListener(mOnClickListener, mAddBtn, mCompleteBtn);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.complete:
				if (checkStateMap.size() > 0) {

					Intent intent = new Intent();
					ArrayList<Tag> tagList = new ArrayList<Tag>();
					// HashMap order is unspecified, so the returned tags need not match the list
					// order or the order they were checked.
					for (String key : checkStateMap.keySet()) {
						tagList.add(checkStateMap.get(key));
					}
					intent.putExtra("tags", tagList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast("请选择标签！");
				}
				break;
			case R.id.add:
				Intent i = new Intent();
				i.setClass(mContext, TagCreateActivity.class);
				// R.id.add doubles as the request code, which onActivityResult matches to know the
				// create screen has closed.
				startActivityForResult(i, R.id.add);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		xListView.showFresh();
		tags.clear();
		// Clearing the selection lets initData re-seed it from the caller's list on page 1, which
		// drops any checks made on this screen before the refresh.
		checkStateMap.clear();
		pageNumber = 1;
		initData();

	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		initData();
	}

	private void initData() {
		// Seeds the caller's selection on the first page only, so later pages keep changes made
		// in this screen. Keys are ids, so re-seeding replaces entries instead of duplicating them.
		List<Tag> selects = (List<Tag>) getIntent().getSerializableExtra("tagList");
		if (selects != null && pageNumber == 1) {
			for (Tag t : selects) {
				checkStateMap.put(t.getId().toString(), t);
			}

		}

		RequestParams requestParams = new RequestParams("page", pageNumber);
		new TaskAPI().getTagList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String response) {
				try {
					TagListResult tagListResult = JSON.parseObject(response, TagListResult.class);

					if (tagListResult.getErrorCode() == null) {
						tags.addAll(tagListResult.list);
					} else {
						showToast(tagListResult.errorCode);
						// Stepping back undoes onLoadMore's increment, e.g. a failed page 2
						// returns to 1, and the guard keeps page 1 from reaching 0.
						if (pageNumber > 1) pageNumber--;
					}
				} catch (Exception e) {
					showToast("网络异常，请稍后再试！");
					if (pageNumber > 1) pageNumber--;
					refreshList();

				}
				refreshList();
			}

			@Override
			public void onFailure(Throwable throwable, String msg) {
				showToast("服务器异常，请稍后再试！");
				if (pageNumber > 1) pageNumber--;
				refreshList();
			}
		}));
	}

	private void refreshList() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == R.id.add) {
				// Other request codes and non-OK results leave the list and selection untouched.
				onRefresh();
			}
		}
	}
}
