/*
 * Lists leave requests from the approval-list request, filtered by three radio buttons into the
 * "wait", "approved" and "cc" statuses. The chosen filter is kept in status and sent with
 * pageNumber on each request. Picking a radio button sets status and calls onRefresh, which clears
 * mListData, returns to page 1 and reloads. Load-more appends the next page. Every response ends
 * in refreshList, which stops the spinners, redraws the list and dismisses the loading dialog. A
 * static flag makes the next onResume reload.
 */
package com.welvivia.leave.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.leave.adapter.LeaveListAdapter;
import com.welvivia.leave.model.LeaveDetail;
import com.welvivia.leave.model.LeaveDetialListResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class LeaveOperationListActivity extends BaseActivity
        implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listview;
    private RadioButton leave_submit_to_me_wait, leave_submit_to_me_approved, leave_cc_to_me;
    private LeaveListAdapter mAdapter;
    private List<LeaveDetail> mListData = new ArrayList<>();
    private int pageNumber = 1;
    LoadingDialog mLoadDialog;
    /**
     * Static and shared by all instances. When it is true, onResume reloads from page 1 and then
     * clears it.
     */
    public static boolean isNeedRefesh = false;
    /**
     * Sent as the "status" parameter. onClick sets it to "wait", "approved" or "cc".
     */
    private String status = "wait";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_leave_submit_or_cc);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefesh) {
            this.onRefresh();
            isNeedRefesh = false;
        }
    }

    private void initView() {
        /*获取页面元素*/
        setTitle(R.string.leave_operation_todo);

        listview = (XListView) findViewById(R.id.list);

        mAdapter = new LeaveListAdapter(this, mListData);
        listview.setAdapter(mAdapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        mLoadDialog = new LoadingDialog(mContext);

        leave_submit_to_me_wait = (RadioButton) findViewById(R.id.leave_submit_to_me_wait);
        leave_submit_to_me_approved = (RadioButton) findViewById(R.id.leave_submit_to_me_approved);
        leave_cc_to_me = (RadioButton) findViewById(R.id.leave_cc_to_me);

        setViewListener(this, leave_submit_to_me_wait, leave_submit_to_me_approved, leave_cc_to_me);
    }

    private void initData() {
        getData();
    }

    private void getData() {
        // Sends the current pageNumber and status, so both must be set before the call, as
        // onRefresh, onLoadMore and onClick do.
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(pageNumber));
        requestParams.put("status", status);

        new LeaveAPI().approvelist(requestParams, new XYHttpResponseHandler(this, new
                XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            LeaveDetialListResult leaveDetialListResult = JSON.
                                    parseObject(response,
                                            LeaveDetialListResult.class);
                            if (leaveDetialListResult.getErrorCode() == null) {
                                mListData.addAll(leaveDetialListResult.list);
                                refreshList();
                                // Runs after refreshList has re-enabled load-more. A short page
                                // with fewer than 5 items, for example 4, is treated as the last
                                // page and turns load-more off again.
                                if (leaveDetialListResult.getList().size() < 5) {
                                    listview.setPullLoadEnable(false);
                                }
                            } else {
                                showToast(leaveDetialListResult.errorCode);
                                // Steps back from the page that failed so the next load-more
                                // retries it. A failure at pageNumber 2 sets it to 1, and the
                                // following load-more asks for page 2 again.
                                if (pageNumber > 1) pageNumber--;
                                refreshList();
                            }
                        } catch (Exception e) {
                            if (pageNumber > 1) pageNumber--;
                            refreshList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errormge) {
                        if (pageNumber > 1) pageNumber--;
                        refreshList();
                    }
                }));
    }

    /**
     * Re-enables load-more on every response, including errors, so only a later short page
     * disables it.
     */
    private void refreshList() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // Must clear before requesting because a successful response appends. Without the clear,
        // switching tabs would mix rows from two filters.
        mListData.clear();
        pageNumber = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        pageNumber = pageNumber + 1;
        getData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void finish() {
        super.finish();
    }

    protected void refeshList() {
        listview.stopRefresh();
        listview.stopLoadMore();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Each tab changes only status and then reloads from page 1 through onRefresh.
        switch (v.getId()) {
            case R.id.leave_submit_to_me_wait:
                status = "wait";
                onRefresh();
                break;
            case R.id.leave_submit_to_me_approved:
                status = "approved";
                onRefresh();
                break;
            case R.id.leave_cc_to_me:
                status = "cc";
                onRefresh();
                break;
            default:
                break;
        }
    }
}
