/*
 * Shows the signed-in user's system messages as a paged pull-to-refresh list and opens the related
 * task or daily report when a row is tapped. The page counter and the backing list are shared
 * between the network callback and the adapter: a refresh resets page to 1 and replaces the list,
 * and each non-empty response appends its items and advances page, so the next load-more asks for
 * the following page. refreshList stops the list's spinners and redraws after every outcome. Row
 * taps route by the message source and, for daily reports, pass their choices through static
 * fields on BaseUrls.
 */
package com.welvivia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.main.model.SystemMessageBean;
import com.welvivia.main.model.SystemMessageListBean;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

/**
 * 系统消息列表
 */
public class SystemMessageActivity extends BaseSearchListActivity {

    private FinalBitmap finalBitmap;
    /**
     * Number of the next page to request, starting at 1; getData reads it through getRequestParams
     * and advances it only after a non-empty result.
     */
    private int page = 1;
    /**
     * Holds every loaded message in order; the adapter reads it directly, so changes only show
     * after notifyDataSetChanged in refreshList.
     */
    public ArrayList<SystemMessageBean> mListDatas = new ArrayList<>();

    /**
     * Adapter over mListDatas; row ids are simply positions.
     */
    BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mListDatas.size();
        }

        @Override
        public SystemMessageBean getItem(int position) {
            return mListDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            View view = convertView;
            // Inflates a row and caches its child views in a ViewHolder only when no recycled view
            // is offered; a recycled view already carries its holder as its tag.
            if (view == null) {
                mViewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.adapter_systemmessage_listitem, null);
                mViewHolder.image = (RoundedCornerImageView) view.findViewById(R.id.headImg);
                mViewHolder.content = (TextView) view.findViewById(R.id.content);
                mViewHolder.from = (TextView) view.findViewById(R.id.taskName);
                mViewHolder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(mViewHolder);
            } else
                mViewHolder = (ViewHolder) view.getTag();
            final SystemMessageBean bean = getItem(position);
            // Shows the author's head image; the author object is read without a null check.
            finalBitmap.display(mViewHolder.image, bean.getAuthor().getHeadImg());
            mViewHolder.content.setText(bean.getContent());
            String taskName = "";

            if (bean.getTaskName() == null) {
                taskName = "";
            } else {
                taskName = bean.getTaskName();
            }

            // For any other msgFrom the label is cleared.
            if ("SystemForDr".equals(bean.getMsgFrom())) {
                mViewHolder.from.setText("来自日报：" + taskName);
            } else if ("System".equals(bean.getMsgFrom())) {
                mViewHolder.from.setText("来自任务：" + taskName);
            } else {
                mViewHolder.from.setText("");
            }
            // The creation time in milliseconds is formatted with TimeUtils.DEFAULT_DATE_FORMAT,
            // and that string, together with the pattern "yyyy-MM-dd HH:mm:ss", is passed to
            // TimeUtils.formatDisplayTime for display.
            mViewHolder.time.setText(TimeUtils.formatDisplayTime(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(bean.getCreateDate())), "yyyy-MM-dd HH:mm:ss"));

            // A new listener is set on each bind, so a recycled row always opens the message now
            // shown in it, not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i =new Intent();
                    // A task message needs a task id and a report message needs a report id;
                    // without one, or for any other source, the tap does nothing.
                    if ("System".equals(bean.getMsgFrom())) {
                        if (bean.getTaskId() != null) {
                            i.putExtra("taskId", String.valueOf(bean.getTaskId()));
                            i.setClass(SystemMessageActivity.this, TaskTopicActivity.class);
                            startActivity(i);
                        }
                    } else if ("SystemForDr".equals(bean.getMsgFrom())) {
                        if (bean.getReportId() != null) {
                            if ("submitToMe".equals(bean.getReportTab())) {
                                // The report tab decides which of the two submit flags is set; any
                                // other tab clears both.
                                BaseUrls.isSubmitToMe = true;
                                BaseUrls.isMySubmit = false;
                            } else if ("submitByMe".equals(bean.getReportTab())) {
                                BaseUrls.isMySubmit = true;
                                BaseUrls.isSubmitToMe = false;
                            } else {
                                BaseUrls.isMySubmit = false;
                                BaseUrls.isSubmitToMe = false;
                            }
                            // The detail screen gets its data only from these static fields, since
                            // no extras are put on the intent.
                            BaseUrls.isFromJpushDaily = true;
                            BaseUrls.dailyId = String.valueOf(bean.getReportId());
                            i.setClass(SystemMessageActivity.this, DailyDetailActivity.class);
                            startActivity(i);
                        }
                    }
                }
            });

            return view;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        onRefresh();
    }

    private void initView() {
        setTitle(R.string.system_message);
        // Load-more starts enabled; getData turns it off once a page returns fewer than 5 items.
        xListView.setPullLoadEnable(true);
        xListView.setAdapter(mAdapter);
        finalBitmap = FinalBitmap.create(this);
    }

    /**
     * Requests the current page and applies the response to mListDatas and page; every path ends
     * in refreshList so the spinners stop.
     */
    private void getData() {
        new OtherAPI().getSystemMessage(getRequestParams(), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {

                try {
                    SystemMessageListBean result = JSON.parseObject(response, SystemMessageListBean.class);
                    if (result.getErrorCode() == null) {
                        if (result.getList() != null && result.getList().size() > 0) {
                            // Page 1 means a fresh refresh, so the old rows are dropped before the
                            // new ones are added; later pages only append.
                            if (page == 1) {
                                mListDatas.clear();
                            }
                            page++;
                            mListDatas.addAll(result.getList());
                        } else {
                            if (page == 1) {
                                mListDatas.clear();
                            }
                            showToast("没有更多数据！");
                        }
                        refreshList();
                        // Must come after refreshList, which always turns load-more back on; for
                        // example, a page with 3 items advances page and then turns load-more off
                        // again.
                        if (result.getList() == null || result.getList().size() < 5) {
                            xListView.setPullLoadEnable(false);
                        }
                    } else {
                        showToast("网络异常");
                        refreshList();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or applying the response is shown as a network
                    // error, and the list is left as it was.
                    showToast("网络异常");
                    refreshList();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure page and the data are unchanged, so the same page is requested again
                // on the next load-more.
                refreshList();
            }
        }));
    }

    /**
     * Stops both the refresh and the load-more spinners, turns load-more back on and redraws the
     * rows from mListDatas.
     */
    protected void refreshList() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
    }

    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(page));
        return requestParams;
    }

    private void clearData() {
        page = 1;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        xListView.showFresh();
        clearData();
        getData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // page 已在上次加载成功后指向下一页
        getData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * Caches one row's child views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder {
        RoundedCornerImageView image;
        TextView content, from, time;
    }
}
