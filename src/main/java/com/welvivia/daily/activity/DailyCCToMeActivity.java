/*
 * List of daily reports copied to the current user, split into two groups: pending (group 0,
 * mListData1, mPage1) and confirmed (group 1, mListData2, mPage2). A refresh clears the data and
 * calls getWaitData(true), which loads the pending page and then chains into getFinishData, so
 * both groups reload in that order. loadMore fetches the next page of a single group by its index.
 * Every success, error and failure path ends in refeshList, which updates the adapter, expands the
 * groups and stops the refresh and loading indicators.
 */
package com.welvivia.daily.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.daily.model.DailyReportListResult;

public class DailyCCToMeActivity extends DailyExpandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRefresh();// 默认调用刷新方法，请求网络数据
    }

    @Override
    public void onRefresh() {
        mListView.showFresh();
        clearData();
        getWaitData(true);
    }

    @Override
    public void getWaitData(final boolean isLoadFinish) {
        super.getWaitData(isLoadFinish);
        // Fetches the pending group; isLoadFinish says whether the confirmed group should be
        // loaded afterwards.
        new DailyReportAPI().ccMePending(getRequestParams(0), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
                try {
                    DailyReportListResult dailyReportListResult = com.alibaba.fastjson.JSON.parseObject(response, DailyReportListResult.class);
                    if (dailyReportListResult.getErrorCode() == null) {
                        // Page 1 means a fresh load, so earlier rows are dropped; the page counter
                        // moves forward only after a successful parse.
                        if (mPage1 == 1) {
                            mListData1.clear();
                        }
                        // A short page marks the end of the data. For example, 3 items hide the
                        // group's "more" control, while 5 items keep it, even if the next page
                        // turns out to be empty.
                        if (dailyReportListResult.getList().size() < 5) {
                            isShowMore[0] = false;
                        } else {
                            isShowMore[0] = true;
                        }
                        mPage1++;
                        mListData1.addAll(dailyReportListResult.getList());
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
                    // A parse failure, or a missing list that throws here, is reported with a
                    // toast and still ends in refeshList so the refresh indicator stops.
                    showToast("网络异常");
                    refeshList();
                }

            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                // A network failure skips the confirmed group, even during a refresh, and just
                // stops the indicators.
                refeshList();
            }
        }));
    }

    private void getFinishData() {
        // Loads the next page of the confirmed group (group 1), following the same page and "more"
        // rules as the pending group.
        new DailyReportAPI().ccByMeConfirm(getRequestParams(1), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
                try {
                    DailyReportListResult dailyReportListResult = JSON.parseObject(response, DailyReportListResult.class);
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

    protected void refeshList() {
        mAdapter.notifyDataSetChanged();
        isFirst = false; // 第一次加载后，变为false
        // Expands every group after each update, so both sections stay open after a reload.
        for (int i = 0; i < groups.size(); i++) {
            // 展开所有组
            mListView.expandGroup(i);
        }
        mListView.stopRefresh();
        // Closes the dialog that loadMore shows; the refresh path also ends here.
        mLoadingDialog.dismiss();
    }

    @Override
    public void loadMore(int position) {
        super.loadMore(position);
        mLoadingDialog.showDefaultDialog();
        // The position is the group index: 0 calls getWaitData(false) so it does not reload the
        // confirmed group, and 1 pages the confirmed group only.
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
