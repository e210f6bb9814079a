/*
 * Base page for the task-list tabs. It holds the filter, sort, status and page state that
 * getRequestParams turns into request parameters, and it connects an XListView to this activity's
 * refresh and load-more callbacks. getData, onRefresh and onLoadMore are empty here and are filled
 * in by subclasses. TaskActivity's sort popup writes sort, orderBy and currentSort directly before
 * calling them.
 */
package com.welvivia.task.activity;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.task.adapter.TaskListAdapter;
import com.welvivia.task.model.TaskBase;
import com.welvivia.todayTask.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class TaskExpandActivity extends BaseFragmentActivity implements XListView.IXListViewListener {
    public String projectId = "";
    public String expireDate = "";
    public String priorityLevel = "";
    public String tagIds = "";
    public String chargeId = "";
    public String key = "";
    /**
     * Default server sort is a multi-column expression, and orderBy stays empty so the expression
     * applies as written; clearData restores both.
     */
    public String sort = "webStatus desc,t.finishDate desc,t.expireDate";
    public String orderBy = "";
    public String status = "All";
    /**
     * Stays true until a subclass's first onResume load, which makes that first resume fetch data.
     */
    public boolean isFirst = true;

    public TaskListAdapter mAdapter;
    public ArrayList<TaskBase> mListData = new ArrayList<>();
    /**
     * Page number sent with the next request. It starts at 1 and subclasses increment it after
     * each successful page, so it always names the page to load next.
     */
    public int mPage = 1;
    public boolean isEditAble = false;
    public XListView xListView;
    /**
     * Index of the chosen sort in TaskActivity's popup, 0-5; clearData leaves it unchanged.
     */
    public int currentSort = 0;
    public LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_baselist);
        setTitleLayoutVisiable(false);
        xListView = (XListView)findViewById(R.id.list);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mAdapter = new TaskListAdapter(this);
        xListView.setAdapter(mAdapter);
        // The dialog is built on the parent activity because this activity runs inside a tab.
        mLoadingDialog = new LoadingDialog(getParent());
    }

    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("sort", sort);
        requestParams.put("orderBy", orderBy);
        requestParams.put("key", key);
        requestParams.put("projectId", projectId);
        requestParams.put("expireDate", expireDate);
        requestParams.put("priorityLevel", priorityLevel);
        requestParams.put("tagIds", tagIds);
        requestParams.put("chargeId", chargeId);
        requestParams.put("page", String.valueOf(mPage));
        requestParams.put("status", status);
        return requestParams;
    }

    /**
     * Resets filters, key, sort and page to their defaults; status and currentSort are kept.
     */
    public void clearData() {
        projectId = "";
        expireDate = "";
        priorityLevel = "";
        tagIds = "";
        chargeId = "";
        key = "";
        sort = "webStatus desc,t.finishDate desc,t.expireDate";
        orderBy = "";
        mPage = 1;
    }

    public void getData(){};


    @Override
    public void onRefresh() {

    };

    @Override
    public void onLoadMore() {

    };

}
