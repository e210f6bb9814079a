/*
 * Loads the user's daily line records one page at a time into an XListView and shows a total in
 * the time label. initData shows the loading dialog and posts the current page through
 * DailyReportAPI. On success it parses a DailyLineResult with fastjson, sets the label from its
 * object field, appends the rows and moves pageNumber forward. Load more calls initData again for
 * the next page. onRefresh goes back to page 1 with an empty list.
 */
package com.welvivia.me.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.daily.model.DailyLineDetail;
import com.welvivia.daily.model.DailyLineResult;
import com.welvivia.me.adapter.DailyLineAdapter;
import com.welvivia.todayTask.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class DailyLineActivity extends BaseActivity implements XListView.IXListViewListener {
    XListView mListView;
    DailyLineAdapter mAdapter;
    /**
     * Rows gathered across pages. Each good response appends to it and onRefresh clears it.
     */
    public ArrayList<DailyLineDetail> mListDatas;
    LoadingDialog mLoadDialog;
    TextView mTime;
    /**
     * Page sent with the next request. It starts at 1 and goes up by one only after a response
     * with no error code has been handled.
     */
    int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_dailyline);
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.dailyLine);
        mListDatas = new ArrayList<DailyLineDetail>();
        mListView = (XListView) findViewById(R.id.list);
        // Pull-to-refresh is off and load-more is on, so the list grows only when further pages
        // are loaded from the bottom.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mAdapter = new DailyLineAdapter(this);
        mListView.setAdapter(mAdapter);
        mLoadDialog = new LoadingDialog(mContext);
        mTime = (TextView) findViewById(R.id.time);

    }

    private void initData() {
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(pageNumber));
        DailyReportAPI dailyReportAPI = new DailyReportAPI();
        XYHttpResponseHandler hander = new XYHttpResponseHandler(DailyLineActivity.this,
                new XYHttpResponseInterface() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            DailyLineResult result = JSON.parseObject(response, DailyLineResult.class);
                            // A null error code means success. Any other code stops the load-more
                            // footer and closes the dialog, leaving the list and the page
                            // unchanged.
                            if (result.getErrorCode() == null) {
                                // The object field is a numeric string that may carry a fraction.
                                // Parsing it as a float and casting truncates toward zero, so
                                // "12.7" shows as 12.
                                int timeValue = (int) Float.parseFloat(result.getObject());
                                mTime.setText(String.valueOf(timeValue));
                                mListDatas.addAll(result.getList());
                                refeshList();
                                pageNumber++;
                                // A page with fewer than 5 rows counts as the last page and turns
                                // load-more off; for example, 3 rows returned disables it. This
                                // check has to follow refeshList, which has just turned load-more
                                // back on.
                                if (result.getList().size() < 5) {
                                    mListView.setPullLoadEnable(false);
                                }
                            } else {
                                mListView.stopLoadMore();
                                mLoadDialog.dismiss();
                            }

                        } catch (Exception e) {
                            // A parse or conversion failure, such as a non-numeric object or a
                            // null list, is handled like an error code: footer stopped, dialog
                            // closed, page unchanged.
                            mListView.stopLoadMore();
                            mLoadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        mListView.stopLoadMore();
                        mLoadDialog.dismiss();
                    }
                });
        dailyReportAPI.getMyDailyLine(requestParams, hander);
    }

    /**
     * Stops any refresh or load-more spinner, turns load-more back on, redraws the adapter and
     * closes the dialog. A caller that detects the last page must turn load-more off after calling
     * this.
     */
    protected void refeshList() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // Reset before initData so the request asks for page 1 and the first response fills an
        // empty list.
        pageNumber = 1;
        mListDatas.clear();
        initData();
    }

    @Override
    public void onLoadMore() {
        initData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

}
