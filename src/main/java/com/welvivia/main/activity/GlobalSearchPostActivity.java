/*
 * Runs a paged server search for posts that match the typed text and lists them with
 * pull-to-refresh and load-more. The page counter is shared by a new search, refresh and
 * load-more: the first two set it to 1, and each successful response that carries a post section
 * moves it forward. Page 1 replaces the list and later pages are appended. A page with fewer than
 * 10 items turns load-more off. getScrollY estimates how far the list has scrolled in pixels.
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
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.main.adapter.GlobalSearchPostAdapter;
import com.welvivia.main.model.GlobalSearchBean;
import com.welvivia.main.model.GlobalSearchResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class GlobalSearchPostActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private TextView searchType_text;// 全局搜索名字

    private XListView listview;

    public String searchContent;
    GlobalSearchPostAdapter mAdapter;
    public List<Dinamic> mListData = new ArrayList<Dinamic>();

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
        searchType_text.setText("动态");
        
        listview = (XListView) findViewById(R.id.list);
        mAdapter = new GlobalSearchPostAdapter(this, mListData);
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
            // This comes after refreshList, which turns load-more on, so the emptied list shows no
            // load-more footer.
            listview.setPullLoadEnable(false);
        } else {
            mPage = 1;
            globalSearchPostData(content);
        }
    }

    private void globalSearchPostData(String content) {
        RequestParams params = new RequestParams();
        params.put("page", mPage + "");
        params.put("key", content);
        // "post" picks the section that the response handler reads back through getPost.
        params.put("searchType", "post");
        OtherAPI otherAPI = new OtherAPI();
        otherAPI.globalSearch(params, new XYHttpResponseHandler(
                new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String content) {
                        GlobalSearchResult result = JSON.parseObject(content,
                                GlobalSearchResult.class);
                        // Only a null error code is handled as a result; any other code shows a
                        // server-error toast and leaves the list as it was.
                        if (result.getErrorCode() == null) {
                            GlobalSearchBean bean = result.getObject();
                            // A first-page response replaces the earlier results; later pages are
                            // appended after them.
                            if (mPage == 1) {
                                mListData.clear();
                            }
                            if (bean != null && bean.getPost() != null) {
                                if (bean.getPost().content != null) {
                                    mListData.addAll(bean.getPost().content);
                                }
                                // The page moves forward whenever the post section exists, even if
                                // its content list is null, so the next load-more asks for the
                                // following page.
                                mPage++;
                            }
                            refreshList();
                            
                            // This check has to follow refreshList, which has just turned
                            // load-more on. Example: 10 items on page 1 leave mPage at 2 with
                            // load-more on; 7 items on page 2 are appended, mPage becomes 3 and
                            // load-more is turned off.
                            if (bean == null || bean.getPost() == null || bean.getPost().content == null
                                    || bean.getPost().content.size() < 10) {
                                listview.setPullLoadEnable(false);
                            }
                        } else {
                            showToast("服务器异常，请稍后再试！");
                            refreshList();
                        }
                                
                    }
                    

                    @Override
                    public void onFailure(Throwable arg0, String str) {
                        // After a network failure mPage is unchanged, so the next load-more asks
                        // for the same page again.
                        showToast("网络异常，请稍后再试！");
                        refreshList();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // Unlike the other search screens, refresh sends the current query without checking
        // whether it is empty.
        mPage = 1;
        globalSearchPostData(searchContent);
    }

    @Override
    public void onLoadMore() {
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
        // Stops both list animations and turns load-more on; the success handler may turn it off
        // again right after.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }
    
    /**
     * Estimates the scroll offset from the first visible row, which is exact only when every row
     * has that row's height. Example: first visible position 3, row height 100 and top -40 give 40
     * + 300 = 340.
     */
    public int getScrollY() {
        View c = listview.getChildAt(0);
        // With no child views, as in an empty list, the offset is reported as 0.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }
}
