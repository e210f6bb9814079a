/*
 * Lists daily reports submitted to the current user in two groups inherited from
 * DailyExpandActivity: pending (mListData1, mPage1, isShowMore[0]) and confirmed (mListData2,
 * mPage2, isShowMore[1]). A refresh clears the data and loads pending first, then chains into the
 * confirmed load; loading more fetches only one group. Each callback ends in refeshList, directly
 * or through getFinishData.
 */
package com.welvivia.daily.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.daily.model.DailyReportListResult;

public class DailySubmitToMeActivity extends DailyExpandActivity {

	/**
	 * Static, so another screen can set it; the next onResume reloads and clears it.
	 */
	public static boolean isNeedRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowListItemRightLL = true;
	}

	@Override
	public void onRefresh() {
		mListView.showFresh();
		clearData();
		getWaitData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFirst is cleared in refeshList, so the automatic load happens on the first resume and
		// afterwards only when isNeedRefresh is set.
		if (isNeedRefresh || isFirst) {
			isNeedRefresh = false;
			onRefresh();
		}
	}

	@Override
	public void getWaitData(final boolean isLoadFinish) {
		super.getWaitData(isLoadFinish);
		DailyReportAPI api = new DailyReportAPI();
		api.submitToMePending(getRequestParams(0), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String response) {
				try {
					DailyReportListResult dailyReportListResult = JSON.parseObject(response,
							DailyReportListResult.class);
					if (dailyReportListResult.getErrorCode() == null) {
						// A first page replaces the group instead of appending to it.
						if (mPage1 == 1) {
							mListData1.clear();
						}

						// A page of fewer than 5 reports hides the load-more entry for this group.
						if (dailyReportListResult.getList().size() < 5) {
							isShowMore[0] = false;
						} else {
							isShowMore[0] = true;
						}
						mPage1++;
						mListData1.addAll(dailyReportListResult.getList());

						// During a full refresh the confirmed list loads next. A load-more call
						// for pending only redraws.
						if (isLoadFinish) {
							getFinishData();
						} else {
							refeshList();
						}
					} else if (isLoadFinish) {
						getFinishData();
					} else {
						refeshList();
					}
				} catch (Exception e) {
					showToast("网络异常");
					refeshList();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String msg) {
				refeshList();
			}
		}));

	}

	private void getFinishData() {
		DailyReportAPI api = new DailyReportAPI();
		api.submitToMeConfirm(getRequestParams(1), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String response) {
				try {
					DailyReportListResult dailyReportListResult = JSON.parseObject(response,
							DailyReportListResult.class);
					if (dailyReportListResult.getErrorCode() == null) {
						if (mPage2 == 1) {
							mListData2.clear();
						}

						if (dailyReportListResult.getList().size() < 5) {
							isShowMore[1] = false;
						} else {
							isShowMore[1] = true;
						}
						mPage2++;
						mListData2.addAll(dailyReportListResult.getList());

						refeshList();
					} else {
						refeshList();
					}
				} catch (Exception e) {
					showToast("网络异常");
					refeshList();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String msg) {
				refeshList();
			}
		}));
	}

	/**
	 * Expands every group after each load, then stops the pull-to-refresh spinner and closes the
	 * loading dialog.
	 */
	protected void refeshList() {
		mAdapter.notifyDataSetChanged();
		isFirst = false;
		for (int i = 0; i < groups.size(); i++) {
			/** 展开全部組 */
			mListView.expandGroup(i);
		}
		mListView.stopRefresh();
		mLoadingDialog.dismiss();
	}

	@Override
	public void loadMore(int position) {
		super.loadMore(position);
		mLoadingDialog.showDefaultDialog();
		// Position 0 loads the next pending page without chaining into the confirmed load.
		// Position 1 loads the next confirmed page.
		switch (position) {
		case 0:
			getWaitData(false);
			break;
		case 1:
			getFinishData();
			break;
		default:
			break;
		}
	}
}
