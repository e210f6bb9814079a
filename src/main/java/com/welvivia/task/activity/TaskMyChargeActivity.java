package com.welvivia.task.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.task.model.TaskListResult;

/**
 * 任务页（我负责）
 */
public class TaskMyChargeActivity extends TaskExpandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditAble = true;
    }

    @Override
    public void onRefresh() {
        xListView.showFresh();
        mPage = 1;
        // Unlike the assign tab, a refresh here also drops the search key.
        key = "";
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst || TaskActivity.isNeedRefreshCharge || MeActivity.jumpType!=0) {
            // Jump types 1, 2 and 3 select All, Finished and Processing. Any other nonzero value
            // keeps the current status, since clearData does not reset it. Setting jumpType back
            // to 0 applies each jump once; this branch leaves isFirst and the refresh flag
            // unchanged.
            if(MeActivity.jumpType!=0){
                clearData();
                if(MeActivity.jumpType==1){
                    status="All";
                }else if(MeActivity.jumpType==2){
                    status="Finished";
                }else if(MeActivity.jumpType==3){
                    status="Processing";
                }
                xListView.showFresh();
                getData();
                MeActivity.jumpType=0;
            }else{
                isFirst = false;
                TaskActivity.isNeedRefreshCharge = false;
                onRefresh();
            }
        }
    }

    @Override
    public void getData() {
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.myChargeAll(getRequestParams(), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                try {
                    final TaskListResult taskListResult = JSON.parseObject(content, TaskListResult.class);
                    // A null error code marks success: page 1 replaces the list, later pages
                    // append to it, and mPage advances.
                    if (taskListResult.getErrorCode() == null) {
                        if (mPage == 1) {
                            mListData.clear();
                        }
                        mPage++;
                        mListData.addAll(taskListResult.getList());
                        refeshList();
                        // This check follows refeshList, which re-enables load-more. A page under
                        // 5 items, e.g. 4, is treated as the last page and turns load-more off.
                        if (taskListResult.getList().size() < 5) {
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        // When an error code is returned, the list is left as it was and only the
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
     * Ends every getData outcome: it stops both pull indicators, re-enables load-more, redraws the
     * list and hides the loading dialog.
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
        // Loads the page mPage already points to, which is the one after the last page loaded.
        getData();
    }
}
