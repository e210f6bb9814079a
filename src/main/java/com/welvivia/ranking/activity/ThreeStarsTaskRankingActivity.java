/*
 * Shows a paged three-star task ranking list that loads page 1 on creation and on pull-to-refresh,
 * and further pages on load-more. getData posts the current page; on success, a page-1 response
 * replaces mListData, later pages are appended, and page advances. refreshList ends the list's
 * indicators and the loading dialog after each response.
 */
package com.welvivia.ranking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.RankingAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.ranking.adapter.ThreeStarsTaskRankingAdapter;
import com.welvivia.ranking.model.RankingBean;
import com.welvivia.ranking.model.RankingBeanResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

public class ThreeStarsTaskRankingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView listview;

    ThreeStarsTaskRankingAdapter mAdapter;

    LoadingDialog mLoadDialog;

    public List<RankingBean> mListData = new ArrayList<RankingBean>();

    /**
     * Page number sent with the next request; onRefresh resets it to 1, and only a non-empty page
     * advances it.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_rankings);
        initView();
        // Loads the first page once the list and dialog exist; onRefresh needs mLoadDialog and
        // listview set by initView.
        onRefresh();
    }

    /**
     * 初始化页面参数
     */
    private void initView() {
        setTitle(R.string.three_stars_task_ranking);
        listview = (XListView) findViewById(R.id.list);
        mAdapter = new ThreeStarsTaskRankingAdapter(this , mListData);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        mLoadDialog = new LoadingDialog(mContext);
        // No views are passed, so no click listener is attached here and onClick has nothing to
        // handle.
        setViewListener(this);
        LinearLayout main = (LinearLayout)findViewById(R.id.main);
        main.setOnTouchListener(this);
    }

    /**
     * 获取数据
     */
    public void getData() {
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(page));
        try {
            new RankingAPI().threeStarsTaskRankingList(requestParams , new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                @Override
                public void onSuccess(String response) {
                    try{
                        RankingBeanResult result = JSON.parseObject(response, RankingBeanResult.class);
                        // A null error code is read as success; otherwise the server-error toast
                        // is shown and the list stays as it was.
                        if (result.getErrorCode() == null) {
                            // Page 1 replaces the old rows, even when it comes back empty. A
                            // failed refresh leaves them on screen.
                            if(page == 1){
                                mListData.clear();
                            }
                            if(result.getList() != null && result.getList().size() > 0){
                                mListData.addAll(result.getList());
                                // refreshList re-enables load-more, so the short-page check below
                                // must follow it for the disable to stick.
                                refreshList();
                                page++;
                                // Fewer than 10 rows is taken as the last page; for example, 4
                                // rows turns load-more off.
                                if(result.getList().size() < 10){
                                    listview.setPullLoadEnable(false);
                                }
                            }else{
                                // An empty page leaves page as it is and turns load-more off; on
                                // page 1 the list has already been emptied.
                                showToast("没有更多数据！");
                                refreshList();
                                listview.setPullLoadEnable(false);
                            }
                        }else{
                            showToast("服务器异常，请稍后再试！");
                            refreshList();
                        }
                    }catch (Exception e){
                        showToast("网络异常，请稍后再试！");
                        refreshList();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String msg) {
                    // A failed request only ends the loading state; page and rows stay unchanged,
                    // so load-more retries the same page.
                    refreshList();
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Unlike a clear-first refresh, the old rows stay visible until the page-1 response
        // replaces them.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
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
        listview.stopRefresh();
        listview.stopLoadMore();
        // Called after every handled response; it re-enables load-more, so a disable must come
        // after it.
        listview.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

}
