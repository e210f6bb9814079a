/*
 * Lists departments page by page in the xListView inherited from BaseSearchListActivity. onRefresh
 * clears the list and asks for page 1, and onLoadMore raises the page and then asks again. Each
 * response appends to depts, the same list handed to DeptSelectAdapter, so notifyDataSetChanged
 * redraws from it. On an error the page goes back down, never below 1.
 */
package com.welvivia.me.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.DeptAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.me.adapter.DeptSelectAdapter;
import com.welvivia.me.model.Dept;
import com.welvivia.me.model.DeptResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

public class DeptListActivity extends BaseSearchListActivity {

    private DeptSelectAdapter mAdapter;
    /**
     * Passed to DeptSelectAdapter once and then cleared or appended in place, never reassigned, so
     * the adapter keeps the list it was given.
     */
    private List<Dept> depts = new ArrayList<Dept>();
    /**
     * Page sent with the next request. onLoadMore raises it before fetching; a failed request
     * puts it back so the same page is asked for again.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The first load goes through onRefresh, so it shows the refresh header and starts from
        // page 1 with an empty list.
        onRefresh();
    }

    private void initView() {

        setTitle(R.string.dept_mesage);
        mAdapter = new DeptSelectAdapter(this, depts);
        xListView.setAdapter(mAdapter);
        xListView.setPullLoadEnable(true);
    }

    private void initData() {
        RequestParams requestParams = new RequestParams("page", pageNumber);
        DeptAPI deptAPI = new DeptAPI();
        XYHttpResponseHandler httpResponseHandler = new XYHttpResponseHandler(this,
                new XYHttpResponseInterface() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            DeptResult deptResult = JSON.parseObject(response, DeptResult.class);
                            if (deptResult.getErrorCode() == null) {
                                depts.addAll(deptResult.getList());
                                refreshList();
                                // Fewer than 5 rows means no further page. This has to run after
                                // refreshList, which turns load-more back on.
                                if (deptResult.getList().size() < 5) {
                                    xListView.setPullLoadEnable(false);
                                }
                            } else {
                                // The server's error code itself is shown as the toast text.
                                showToast(deptResult.getErrorCode());
                                // The guard keeps the page at 1 when the first page fails, because
                                // onRefresh sets it to 1 without raising it.
                                if (pageNumber > 1) pageNumber--;
                                refreshList();
                            }
                        } catch (Exception e) {
                            // A parse failure is treated like a server error, except that no toast
                            // is shown.
                            if (pageNumber > 1) pageNumber--;
                            refreshList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        if (pageNumber > 1) pageNumber--;
                        refreshList();
                    }
                });

        deptAPI.myDeptList(requestParams, httpResponseHandler);
    }

    /**
     * Load-more is turned back on even after a failed request, so pulling up again retries.
     */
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
    public void onRefresh() {
        xListView.showFresh();
        depts.clear();
        pageNumber = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
        initData();
    }

}
