/*
 * Shows the tasks the current user has joined as a paged list with pull-to-refresh and load-more.
 * onRefresh and onLoadMore both end in getData, which sends the myJoinedAll request with the
 * inherited request parameters. The callback merges the returned page into mListData and then
 * calls refeshList. refeshList resets the list widget and the loading dialog on every outcome.
 * mPage is the shared paging state: page 1 clears the old rows, and each successful page advances
 * it by one.
 */
package com.welvivia.task.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.model.TaskListResult;

public class TaskMyJoinedActivity extends TaskExpandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs a refresh at creation, so the first page loads as soon as the screen opens.
        onRefresh();
        isEditAble = false;
    }

    public void onRefresh() {
        xListView.showFresh();
        // Paging restarts at 1, so the success callback clears the old rows before adding the new
        // ones.
        mPage = 1;
        getData();
    }

    public void onLoadMore() {
        super.onLoadMore();
        getData();
    }

    /**
     * Shows a blocking loading dialog for every request; refeshList dismisses it whatever the
     * outcome.
     */
    public void getData() {
        mLoadingDialog.showDialog("数据加载中...");
        TaskAPI taskUtil = new TaskAPI();
        RequestParams params = getRequestParams();
        taskUtil.myJoinedAll(params, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String responseString) {
                try {
                    TaskListResult taskListResult = JSON.parseObject(responseString, TaskListResult.class);
                    // A null error code marks a successful response; any other value counts as a
                    // failure.
                    if (taskListResult.getErrorCode() == null) {
                        if (mPage == 1) {
                            mListData.clear();
                        }
                        // Advanced only after a successful page, so a failed load-more retries the
                        // same page next time.
                        mPage++;
                        mListData.addAll(taskListResult.getList());
                        refeshList();
                        // Fewer than 5 rows is taken as the last page. For example, 3 rows turns
                        // load-more off. This runs after refeshList because refeshList turns
                        // pulling back on.
                        if (taskListResult.getList().size() < 5) {
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        showToast("网络异常");
                        refeshList();
                    }

                } catch (Exception e) {
                    // A parse error, or any other exception thrown in the block above, ends here
                    // and still resets the list UI.
                    showToast("网络异常");
                    refeshList();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure keeps the current rows and only stops the spinners, without
                // a toast.
                refeshList();
            }
        }));
    }

    /**
     * Used by every outcome: it stops both pull animations, re-enables load-more, redraws the rows
     * and closes the dialog.
     */
    protected void refeshList() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadingDialog.dismiss();
    }
}
