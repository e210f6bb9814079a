/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a looping carousel of pinned posts
 * as the list header. onRefresh resets the page counters and fires two requests: topPost rebuilds
 * the carousel through initialize, and initData loads the first feed page. onLoadMore either
 * continues the general feed or, while empId is set by listByEmp, keeps paging one person's posts.
 * The public methods zan and getMoreComments change one entry of mListDatas in place and redraw
 * the adapter. onActivityResult applies the department and project filters from the visible-range
 * picker and inserts comments returned by the comment dialog; the static isNeedRefesh flag lets
 * other screens ask for a full reload on the next resume.
 */
package com.welvivia.dinamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.DinamicAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.daily.activity.DailyShareActivity;
import com.welvivia.dinamic.adapter.CycleViewPager;
import com.welvivia.dinamic.adapter.DinamicAdapter;
import com.welvivia.dinamic.adapter.ViewFactory;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.dinamic.model.CommentResult;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.dinamic.model.DinamicListResult;
import com.welvivia.dinamic.model.Praiser;
import com.welvivia.main.activity.GlobalSearchActivity;
import com.welvivia.me.model.Dept;
import com.welvivia.task.model.Project;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态类
 *
 */
public class DinamicActivity extends BaseSearchListActivity {
    // 用于全局控制动态是否需要刷新
    public static boolean isNeedRefesh = false;

    /**
     * Backing list shared with DinamicAdapter; it is cleared only when a first page arrives and
     * appended to otherwise, and the positions passed to zan, getMoreComments and onActivityResult
     * index into it.
     */
    List<Dinamic> mListDatas = new ArrayList<Dinamic>();

    DinamicAdapter mAdapter;

    LoadingDialog mLoadDialog;

    /**
     * Next general-feed page to request: initData increments it after each successful load and
     * onRefresh resets it to 1, so a page-1 response replaces the list instead of extending it.
     */
    public int mPage = 1;

    /**
     * Page counter for listByEmp, kept apart from mPage so person mode and the general feed page
     * independently.
     */
    private int nPage = 1;

    /**
     * Used as the request code for the visible-range picker and matched in onActivityResult.
     */
    public final int RESULTCODE_LAYOUTVISIBLERANGE = 100;

    // 回复中转Flag、
    public final int RESULTCODE_COMMENTHUIFU = 101;

    // 评论弹窗的请求码，与RESULTCODE_COMMENTHUIFU相同，由onActivityResult处理
    public static final int REQUESTCODE_DINAMIC_COMMENT = 101;

    /**
     * Comma-joined department ids such as "3,7"; null means no filter, and initData then omits the
     * parameter.
     */
    private String deptIds;

    private String projectIds;

    /**
     * Non-null only while paging one person's posts; onLoadMore checks it to choose the request,
     * and onRefresh clears it.
     */
    private String empId;

    /**
     * Inflated on the first initialize call and reused; each successful topPost removes it from
     * the list and adds it back.
     */
    private View headview;

    private CycleViewPager cycleViewPager;
    /**
     * Carousel pages, with a copy of the last pinned post in front and of the first at the end;
     * for posts a,b,c this holds [c,a,b,c,a].
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Pinned posts from the latest successful topPost, handed to the pager together with views.
     */
    private List<Dinamic> infos = new ArrayList<Dinamic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before onRefresh, because the responses use mAdapter and refeshList
        // dismisses mLoadDialog.
        initView();
        onRefresh();
        // Cleared so that the onResume following creation does not reload the feed a second time.
        isNeedRefesh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload requested elsewhere also drops the department and project filters.
        if (isNeedRefesh) {
            deptIds = null;
            projectIds = null;
            onRefresh();
            isNeedRefesh = false;
        }
        // Hides the hongdian view in the parent activity every time this screen comes to the
        // front.
        getParent().findViewById(R.id.hongdian).setVisibility(View.GONE);

    }

    private void initView() {
        // 设置标题栏
        setTitle(R.string.title_activity_dynamic);
        setBackLLVisiable(false);
        setAddBtnVisiable();
        setCurrentPageImageVisiable();
        searchVisiable();
        shaixuanVisiable();
        // Makes the list fill its parent in both directions.
        xListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Loading more starts enabled; initData and listByEmp turn it off when a page brings fewer
        // than 5 posts.
        xListView.setPullLoadEnable(true);
        xListView.setDividerHeight(0);
        mAdapter = new DinamicAdapter(this, mListDatas);
        xListView.setAdapter(mAdapter);
        mLoadDialog = new LoadingDialog(mContext);

        getParent().findViewById(R.id.hongdian).setVisibility(View.GONE);

        search_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent();
                i.setClass(mContext, GlobalSearchActivity.class);
                startActivity(i);
            }
        });

        shaixuanLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                startActivity(new Intent(DinamicActivity.this, ShaixuanOperationDialogActivity.class));
            }
        });
    }

    private void initialize(List<Dinamic> infos) {
        // The header and the pager fragment are looked up only once; callers must clear views
        // first or the pages pile up, which topPost does.
        if (headview == null) {

            headview = getLayoutInflater().inflate(R.layout.view_pager_dinamic_head_view, null);
            cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
                    R.id.fragment_cycle_viewpager);
        }
        // 首尾各多加一个视图，用于循环轮播
        views.add(ViewFactory.getView(this, infos.get(infos.size() - 1)));
        for (int i = 0; i < infos.size(); i++) {

            views.add(ViewFactory.getView(this, infos.get(i)));

        }
        views.add(ViewFactory.getView(this, infos.get(0)));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        //设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播间隔
        cycleViewPager.setTime(3000);

        //设置圆点指示图标组居中显示，默认靠右
        cycleViewPager.setIndicatorCenter();

        // Re-adds the header that topPost removed just before calling here.
        xListView.addHeaderView(headview);

    }

    /**
     * Opens the detail screen of the tapped pinned post, passing its postId as a string, but only
     * while the pager is in cycle mode.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(Dinamic info, int postion, View imageView) {
            if (cycleViewPager.isCycle()) {
                postion = postion - 1;

                Intent i = new Intent();
                i.putExtra("postId", info.getPostId().toString());
                i.setClass(DinamicActivity.this, DinamicDetailActivity.class);
                startActivity(i);
            }
        }

    };

    /**
     * Requests page mPage with the optional filters; a successful response clears the list on page
     * 1, advances mPage and appends, while a server error, a parse error or a failure only ends
     * the refresh state.
     */
    public void initData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(mPage));
        if (deptIds != null) {
            requestParams.put("deptIds", deptIds);
        }
        if (projectIds != null) {
            requestParams.put("projectIds", projectIds);
        }
        DinamicAPI dinamicAPI = new DinamicAPI();
        dinamicAPI.dinamicList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    DinamicListResult dinamicListResult = JSON.parseObject(response, DinamicListResult.class);
                    if (dinamicListResult.getErrorCode() == null) {
                        if (mPage == 1) {
                            mListDatas.clear();
                        }
                        mPage++;
                        mListDatas.addAll(dinamicListResult.getList());
                        // refeshList re-enables loading more, so the check below must come after
                        // it to switch it off again.
                        refeshList();
                        // A short page marks the end: 3 posts disables loading more, while a last
                        // page of exactly 5 leaves it on until an empty page arrives.
                        if (dinamicListResult.getList().size() < 5) {
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        showToast("服务器异常，请稍后再试！");
                        refeshList();
                    }
                } catch (Exception e) {
                    showToast("网络异常，请稍后再试！");
                    refeshList();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                refeshList();
            }
        }));

        // The add and visible-range click listeners are bound again on every call, replacing the
        // earlier ones.
        super.mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, DailyShareActivity.class);
                intent.putExtra("title", mContext.getResources().getString(R.string.dinamic_send));
                startActivity(intent);
            }
        });
        currentPageLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent();
                i.setClass(mContext, DinamicVisibleRangeActivity.class);
                startActivityForResult(i, RESULTCODE_LAYOUTVISIBLERANGE);
            }
        });
    }

    /**
     * Reloads the pinned posts; a non-empty result rebuilds the carousel, an empty one leaves the
     * list without a header, and a failure ends the refresh through refeshList.
     */
    public void topPost() {
        DinamicAPI dinamicAPI = new DinamicAPI();
        dinamicAPI.topPostList(new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    DinamicListResult dinamicListResult = JSON.parseObject(response, DinamicListResult.class);
                    if (dinamicListResult.getErrorCode() == null) {
                        // Removed first so the header is never added twice; initialize adds it
                        // back only when there are pinned posts.
                        xListView.removeHeaderView(headview);
                        if (dinamicListResult.list != null && dinamicListResult.list.size() > 0) {
                            // views and infos are emptied together so the carousel holds only this
                            // response's posts plus the two wrap-around copies.
                            views.clear();
                            infos.clear();
                            infos.addAll(dinamicListResult.getList());

                            initialize(infos);
                            xListView.stopRefresh();
                        }
                    } else {
                        showToast("服务器异常，请稍后再试！");
                        xListView.stopRefresh();
                    }
                } catch (Exception e) {
                    showToast("网络异常，请稍后再试！");
                    xListView.stopRefresh();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                refeshList();
            }
        }));

        super.mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, DailyShareActivity.class);
                intent.putExtra("title", mContext.getResources().getString(R.string.dinamic_send));
                startActivity(intent);
            }
        });
        currentPageLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent();
                i.setClass(mContext, DinamicVisibleRangeActivity.class);
                startActivityForResult(i, RESULTCODE_LAYOUTVISIBLERANGE);
            }
        });
    }

    /**
     * Toggles the logged-in employee's praise on the post at position once the server accepts it;
     * the local isPraise value decides the direction and the praiser list and count are updated
     * without reloading.
     */
    public void zan(String id, final int position) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", id);
        DinamicAPI dinamicAPI = new DinamicAPI();
        dinamicAPI.zan(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    if (baseInfo.getErrorCode() == null) {
                        Dinamic dinamic = mListDatas.get(position);
                        List<Praiser> praisers = dinamic.getPraises();
                        if (dinamic.getIsPraise()) {
                            // 取消点赞
                            for (int i = 0; i < praisers.size(); i++) {
                                // Removes the entries whose praiser id equals the logged-in
                                // employee's id.
                                if (praisers.get(i).getPraiser().getId() == BaseUrls.loginEmp.getId()) {
                                    praisers.remove(praisers.get(i));
                                }
                            }
                            // The count never drops below zero: 0 stays 0 and 4 becomes 3.
                            dinamic.setPraisedCount(dinamic.getPraisedCount() == 0 ? 0 : dinamic.getPraisedCount() - 1);
                            dinamic.setIsPraise(false);
                            showToast("取消点赞成功，扣除1积分！");
                        } else {
                            // The new praise has no server id yet and is put first so it shows at
                            // the front.
                            Praiser p = new Praiser();
                            p.setPraiseId(null);
                            p.setPraiser(BaseUrls.loginEmp);
                            praisers.add(0, p);
                            dinamic.setIsPraise(true);
                            dinamic.setPraisedCount(dinamic.getPraisedCount() + 1);
                            showToast("点赞成功，获得1积分！");
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    showToast("网络异常，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the picker keeps the current filters.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULTCODE_LAYOUTVISIBLERANGE:
                    // Both filters are dropped before the extras are read, so an empty selection
                    // removes a filter; depts with ids 2 and 5 and no projects give deptIds "2,5"
                    // and projectIds null.
                    deptIds = null;
                    projectIds = null;
                    ArrayList<Dept> selectedDepts = (ArrayList<Dept>) data.getSerializableExtra("depts");
                    ArrayList<Project> selectedProjects = (ArrayList<Project>) data
                            .getSerializableExtra("projects");
                    if (selectedDepts != null && selectedDepts.size() > 0) {
                        getDeptStringIds(selectedDepts);
                    }
                    if (selectedProjects != null && selectedProjects.size() > 0) {
                        getProjectStringIds(selectedProjects);
                    }
                    onRefresh();
                    break;

                // Result of the comment dialog: the returned comment goes first in that post's
                // comments and the count grows by one.
                case RESULTCODE_COMMENTHUIFU:
                    Integer position = (Integer) data.getSerializableExtra("position");
                    Comment comment = (Comment) data.getSerializableExtra("comment");
                    if (comment != null && position != null) {// 回复成功之后
                        mListDatas.get(position).getComments().add(0, comment);
                        mListDatas.get(position).setCommentsCount(mListDatas.get(position).getCommentsCount() + 1);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 加载更多评论
     *
     * @param position
     */
    public void getMoreComments(String page, final Integer position) {
        // page is sent as given, so the caller keeps track of which comment page comes next;
        // returned comments are appended to the post. isShowMoreComments becomes false when fewer
        // than 5 or none come back and null otherwise, so 5 comments leave it null and 2 set it
        // false.
        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", mListDatas.get(position).getPostId().toString());
        requestParams.put("page", page);
        DinamicAPI dinamicAPI = new DinamicAPI();
        dinamicAPI.listByPostId(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    CommentResult commentResult = JSON.parseObject(response, CommentResult.class);
                    if (commentResult.getErrorCode() == null) {
                        if (commentResult.getList() != null) {
                            mListDatas.get(position).getComments().addAll(commentResult.getList());
                        }
                        if (commentResult.getList() == null || commentResult.getList().size() < 5) {
                            mListDatas.get(position).setIsShowMoreComments(false);
                        } else {
                            mListDatas.get(position).setIsShowMoreComments(null);
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    showToast("网络异常，请稍后再试！");

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));
    }

    /**
     * Uses its own page counter nPage, restarted for another person. empId is remembered so
     * onLoadMore keeps paging this person's posts instead of the general feed.
     */
    public void listByEmp(String id) {
        // id must not be null because equals is called on it; asking again for the same person
        // continues from nPage.
        if (!id.equals(empId)) {
            nPage = 1;
        }
        empId = id;
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", nPage + "");
        requestParams.put("id", id);
        DinamicAPI dinamicAPI = new DinamicAPI();
        dinamicAPI.listByEmp(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    DinamicListResult dinamicListResult = JSON.parseObject(response, DinamicListResult.class);
                    if (dinamicListResult.getErrorCode() == null) {
                        // Person mode shows no carousel header.
                        xListView.removeHeaderView(headview);
                        if (nPage == 1) {
                            mListDatas.clear();
                        }
                        mListDatas.addAll(dinamicListResult.getList());
                        refeshList();
                        if (dinamicListResult.getList().size() < 5) {
                            xListView.setPullLoadEnable(false);
                        }
                        // Only a first page scrolls back to the top; later pages keep the scroll
                        // position.
                        if (nPage == 1) {
                            xListView.setSelection(0);

                        }
                        // Incremented last so that the page-1 checks above still see the page just
                        // loaded.
                        nPage++;

                    } else {
                        // A server error only stops the load-more indicator and leaves the list
                        // unchanged.
                        xListView.stopLoadMore();
                    }
                } catch (Exception e) {
                    showToast("网络异常，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                xListView.stopLoadMore();
            }
        }));
    }

    /**
     * 结束刷新并更新列表
     */
    private void refeshList() {
        // Ends both pull indicators, turns loading more back on, redraws and dismisses the loading
        // dialog; a caller that needs loading more off must disable it after this call.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // Resets DinamicAdapter's static pageMap and mPage before the requests, because initData
        // reads mPage; the two requests run side by side and either may answer first.
        DinamicAdapter.pageMap.clear();
        xListView.showFresh();
        mPage = 1;
        topPost();
        initData();
        // Leaves person mode, so the next onLoadMore continues the general feed.
        nPage = 1;
        empId = null;
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        DinamicAdapter.pageMap.clear();
        // Person mode pages with listByEmp and nPage, the general feed with initData and mPage.
        if (empId != null) {
            listByEmp(empId);
        } else {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DinamicAdapter.pageMap.clear();
        // Replaces the picker's static selection maps so a later visible-range screen starts with
        // nothing selected.
        DinamicVisibleRangeActivity.multiSelectDepts = new HashMap<String, Dept>();
        DinamicVisibleRangeActivity.multiSelectprojects = new HashMap<String, Project>();
    }

    @Override
    public void finish() {
        // 关闭window
        DinamicAdapter.pageMap.clear();
        super.finish();
    }

    /**
     * 重写单个查找方法
     */
    @Override
    public void singleSearch(String content) {
        super.singleSearch(content);
    }

    /**
     * 获取逗号拼接的部门ID
     *
     * @param list
     */
    private void getDeptStringIds(ArrayList<Dept> list) {
        // Joins the ids with commas and no trailing comma, so ids 4 and 8 give "4,8"; the result
        // overwrites deptIds.
        StringBuffer stringIdsBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            stringIdsBuffer.append(list.get(i).getId());
            if (i < list.size() - 1) {
                stringIdsBuffer.append(",");
            }
        }
        deptIds = stringIdsBuffer.toString();
    }

    /**
     * 获取逗号拼接的项目ID
     *
     * @param list
     */
    private void getProjectStringIds(ArrayList<Project> list) {
        // Same joining as for departments, written to projectIds; projects with ids 1 and 6 give
        // "1,6".
        StringBuffer stringIdsBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            stringIdsBuffer.append(list.get(i).getId());
            if (i < list.size() - 1) {
                stringIdsBuffer.append(",");
            }
        }
        projectIds = stringIdsBuffer.toString();
    }
}
