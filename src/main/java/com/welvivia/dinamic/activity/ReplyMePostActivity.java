/*
 * Shows Comment entries addressed to the user, fetched page by page with DinamicAPI.reme, in an
 * XListView with pull-to-refresh and load-more. onRefresh increments mRefreshCount and sets mPage
 * to 1; onLoadMore reuses the current page. Both run praiserMyPostData, whose callbacks skip
 * responses issued before the latest refresh. On success they reset or extend mListData, step
 * mPage, and let refreshList stop the indicators and redraw.
 */
package com.welvivia.dinamic.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DinamicAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.dinamic.adapter.ReplyMePostAdapter;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.dinamic.model.CommentResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class ReplyMePostActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listview;
    ReplyMePostAdapter mAdapter;
    /**
     * Same instance held by ReplyMePostAdapter; changes are made in place and then announced with
     * notifyDataSetChanged.
     */
    public List<Comment> mListData = new ArrayList<Comment>();
    LoadingDialog mLoadDialog;
    /**
     * Page requested next. Refresh sets it to 1 and each successful response moves it forward by
     * one.
     */
    private int mPage = 1;
    /**
     * Counts pull-to-refresh requests so that responses from earlier requests are ignored.
     */
    private int mRefreshCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_prairie_my_post_list);
        initView();
        // Loads the first page through onRefresh, the same path pull-to-refresh uses.
        onRefresh();

    }

    private void initView(){
        setTitle(R.string.post_reme);
        listview = (XListView) this.findViewById(R.id.list);
        mAdapter = new ReplyMePostAdapter(this, mListData);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        mLoadDialog = new LoadingDialog(mContext);

        setViewListener(this);
    }

    private void praiserMyPostData(){
        RequestParams params = new RequestParams();
        params.put("page", mPage+"");
        // Counter snapshot used by both callbacks to recognise responses that a later refresh has
        // superseded.
        final int refreshCount = mRefreshCount;
        new DinamicAPI().reme(params, new XYHttpResponseHandler(new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
                // For example, a load-more issued at count 4 whose reply arrives after a refresh
                // raised the count to 5 is ignored.
                if(refreshCount != mRefreshCount){
                    return;
                }
                CommentResult result = JSON.parseObject(response, CommentResult.class);
                if(result.getErrorCode() == null){
                    // Uses mPage as it stands when the response arrives, so a reply that follows a
                    // refresh replaces the list contents.
                    if(mPage == 1){
                        mListData.clear();
                    }
                    if(result.getList() != null){
                        mListData.addAll(result.getList());
                    }
                    // Only successful responses move the page on; errors leave it, and the next
                    // load-more repeats that page.
                    mPage++;

                    // Called before the check below, because it sets pull-load back to enabled.
                    refreshList();

                    // A result with fewer than 10 comments, or none, ends paging. For example, 9
                    // results disables load-more, while 10 keeps it available.
                    if(result.getList() == null || result.getList().size() < 10){
                        listview.setPullLoadEnable(false);
                    }
                }else{
                    showToast("服务器异常，请稍后再试！");

                    refreshList();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(refreshCount != mRefreshCount){
                    return;
                }
                showToast("网络异常，请稍后再试！");

                refreshList();
            }
        }));
    }

    public void onRefresh() {
        mRefreshCount++;
        mPage = 1;

        praiserMyPostData();
    }

    public void onLoadMore() {
        praiserMyPostData();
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
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Resets both the refresh and load-more indicators, enables load-more, and refreshes the
     * adapter's view of mListData.
     */
    protected void refreshList() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);

        mAdapter.notifyDataSetChanged();
    }

}
