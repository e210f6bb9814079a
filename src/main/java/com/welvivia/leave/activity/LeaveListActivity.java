/*
 * Shows the logged-in user's submitted leave records as a paged list with pull-to-refresh and
 * load-more. onCreate attaches the adapter to mListData and then calls onRefresh, which clears the
 * list, resets pageNumber to 1 and requests the first page. onLoadMore advances pageNumber and
 * requests the next page. Each response appends to the shared mListData and ends in refreshList,
 * which stops the list's spinners, redraws the list and closes the loading dialog.
 */
package com.welvivia.leave.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.leave.adapter.LeaveListAdapter;
import com.welvivia.leave.model.LeaveDetail;
import com.welvivia.leave.model.LeaveDetialListResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

public class LeaveListActivity extends BaseSearchListActivity {

    /**
     * Backing list shared with mAdapter. Pages are appended to it in place, and only onRefresh
     * clears it.
     */
    private List<LeaveDetail> mListData =  new ArrayList<>();
    LoadingDialog mLoadDialog;
    private LeaveListAdapter mAdapter;
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        onRefresh();
    }

    private void initView() {
        /*获取页面元素*/
        setTitle(R.string.leave_record);
        mAdapter = new LeaveListAdapter(this, mListData);
        xListView.setAdapter(mAdapter);
        xListView.setPullLoadEnable(true);
        mLoadDialog = new LoadingDialog(mContext);
    }

    /**
     * 初始化列表
     */
    private void initData() {
        // Requests page pageNumber with the status filter "submit", so the caller must set
        // pageNumber first.
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(pageNumber));
        requestParams.put("status","submit");
        new LeaveAPI().mylist(requestParams, new XYHttpResponseHandler(this, new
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
                                // refreshList has just re-enabled load-more, so this check must
                                // come after it. A page with fewer than 5 items, for example 3, is
                                // treated as the last page and turns load-more off.
                                if (leaveDetialListResult.getList().size() < 5) {
                                    xListView.setPullLoadEnable(false);
                                }
                            } else {
                                showToast(leaveDetialListResult.errorCode);
                                // Undoes the increment from onLoadMore so the failed page is
                                // requested again. At page 3 a failure leaves pageNumber at 2, and
                                // the next load-more asks for page 3 again. Page 1 is never
                                // lowered.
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

    private void refreshList() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRefresh() {
        mListData.clear();
        pageNumber = 1 ;
        initData();
    }

    @Override
    public void onLoadMore() {
        pageNumber = pageNumber + 1;
        initData();
    }
}
