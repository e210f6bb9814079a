package com.welvivia.task.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.model.TaskListResult;

/**
 * 任务页（我分配的）
 */
public class TaskMyAssignActivity extends TaskExpandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditAble = true;
    }

    @Override
    public void onRefresh() {
        xListView.showFresh();
        mPage = 1;
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst || TaskActivity.isNeedRefreshAssign) {
            isFirst = false;
            TaskActivity.isNeedRefreshAssign = false;
            onRefresh();
        }
    }

    @Override
    public void getData() {
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.myAssignAll(getRequestParams(), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                try {
                    final TaskListResult taskListResult = JSON.parseObject(content, TaskListResult.class);
                    // A null error code marks success: page 1 replaces the list, later pages
                    // append to it, and mPage moves to the next page.
                    if (taskListResult.getErrorCode() == null) {
                        if (mPage == 1) {
                            mListData.clear();
                        }
                        mPage++;
                        mListData.addAll(taskListResult.getList());
                        refeshList();
                        // refeshList re-enables load-more, so this check has to come after it. A
                        // page with fewer than 5 items, e.g. 3, is taken as the last page and
                        // turns load-more off.
                        if (taskListResult.getList().size() < 5) {
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        // When an error code is returned, the list is kept and only the loading
                        // indicators stop.
                        refeshList();
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                    refeshList();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                refeshList();
            }
        }));
    }

    /**
     * Stops both pull indicators, re-enables load-more, redraws the list and hides the loading
     * dialog; getData calls it on every outcome.
     */
    protected void refeshList() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadingDialog.dismiss();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // mPage already points at the next page, so this fetches the following page.
        getData();
    }
}
