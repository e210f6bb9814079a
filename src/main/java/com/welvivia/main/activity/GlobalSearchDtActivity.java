/*
 * Runs a paged server search for daily reports that match the typed text and shows them in a list
 * with pull-to-refresh and load-more. The page number is shared state: a new search or a refresh
 * sets it to 1, each successful response that carries a report section moves it forward, and
 * load-more asks for whatever page it holds. Page 1 replaces the list and later pages are
 * appended. After each response refreshList turns load-more back on, and a short page then turns
 * it off again.
 */
package com.welvivia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.main.adapter.GlobalSearchDtAdapter;
import com.welvivia.main.model.GlobalSearchBean;
import com.welvivia.main.model.GlobalSearchResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class GlobalSearchDtActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private TextView searchType_text;// 全局搜索名字
    private XListView listview;

    public String searchContent;
    GlobalSearchDtAdapter mAdapter;
    public List<DailyReport> mListData = new ArrayList<DailyReport>();

    LoadingDialog mLoadDialog;
    /**
     * The next page to request, counted from 1.
     */
    private int mPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_global_search_list);
        initView();
    }

    private void initView() {
        setTitleLayoutVisiable(false);
        setGlobalSearchVisible();
        searchType_text = (TextView) findViewById(R.id.searchType_text);
        searchType_text.setText("日报");
        
        listview = (XListView) findViewById(R.id.list);
        mAdapter = new GlobalSearchDtAdapter(this, mListData);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);

        mLoadDialog = new LoadingDialog(mContext);

        setViewListener(this);
        searchContent = getIntent().getStringExtra("searchContent");
        global_search_Edit.setText(searchContent);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                globalHideSoft();
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2,
                    int arg3) {

            }
        });
    }

    @Override
    public void globalSearch(String content) {
        super.globalSearch(content);
        searchContent = content;
        if ("".equals(content)) {
            mListData.clear();
            refreshList();
            // This must come after refreshList, which turns load-more on; without it an emptied
            // list would still offer load-more.
            listview.setPullLoadEnable(false);
        } else {
            mPage = 1;
            globalSearchPostData(content);
        }
    }
    
    private void globalSearchPostData(String content) {
        RequestParams params = new RequestParams();
        // The page number is sent as text, and "report" picks the section that is read back below
        // through getReport.
        params.put("page", mPage + "");
        params.put("key", content);
        params.put("searchType", "report");
        OtherAPI otherAPI = new OtherAPI();
        otherAPI.globalSearch(params, new XYHttpResponseHandler(
                new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String content) {
                        GlobalSearchResult result = JSON.parseObject(content,
                                GlobalSearchResult.class);
                        // A null error code counts as success; any error code shows the
                        // server-error toast and keeps the current list.
                        if (result.getErrorCode() == null) {
                            GlobalSearchBean bean = result.getObject();
                            // Clearing only on page 1 lets a new search replace old results while
                            // load-more pages add to them.
                            if (mPage == 1) {
                                mListData.clear();
                            }
                            if (bean != null && bean.getReport() != null) {
                                if (bean.getReport().content != null) {
                                    mListData.addAll(bean.getReport().content);
                                }
                                // The page moves forward whenever the report section exists, even
                                // if its content list is null.
                                mPage++;
                            }
                            refreshList();
                            
                            // This runs after refreshList so that its decision holds: fewer than
                            // 10 items is taken as the last page. Example: page 1 returns 10
                            // items, mPage becomes 2 and load-more stays on; page 2 returns 4,
                            // they are appended, mPage becomes 3 and load-more is turned off.
                            if (bean == null || bean.getReport() == null || bean.getReport().content == null
                                    || bean.getReport().content.size() < 10) {
                                listview.setPullLoadEnable(false);
                            }
                        } else {
                            showToast("服务器异常，请稍后再试！");
                            refreshList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String str) {
                        // On a network failure the list and mPage stay as they were, and
                        // refreshList turns load-more back on so the user can try again.
                        showToast("网络异常，请稍后再试！");
                        refreshList();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        if (!"".equals(searchContent)) {
            mPage = 1;
            globalSearchPostData(searchContent);
        }
    }

    @Override
    public void onLoadMore() {
        // This sends mPage as the last successful response left it, with no increment here.
        globalSearchPostData(searchContent);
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

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 刷新列表
     */
    protected void refreshList() {
        // Stops both the header and footer animations and then turns load-more on; callers that
        // need it off must turn it off afterwards.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

}
