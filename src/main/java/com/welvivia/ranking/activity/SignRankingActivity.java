/*
 * Shows a paged ranking list for one sign-in date, chosen from a horizontal strip of seven day
 * cells that ends on a chosen day (today at first). packageSignData builds the strip, selects its
 * last cell, stores that day in signDate and calls onRefresh. onRefresh resets paging, bumps
 * mRefreshCount, empties the list and calls getData. getData posts the page and date, then appends
 * each returned page to mListData. The query button opens a calendar dialog whose chosen day
 * rebuilds the strip; tapping a cell re-selects it and refreshes.
 */
package com.welvivia.ranking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.android.utils.time.CalendarPickerView;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.RankingAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.me.model.SignInBean;
import com.welvivia.me.model.SignInListBean;
import com.welvivia.ranking.adapter.SignRankingAdapter;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

/**
 * Serves as the click listener for the query button and as the list's pull-to-refresh and
 * load-more listener.
 */
public class SignRankingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

    private XListView listview;

    SignRankingAdapter mAdapter;

    LoadingDialog mLoadDialog;

    private LinearLayout signDateLL;

    private HorizontalScrollView signDateScrollView;

    /**
     * Number of day cells in the strip, and also the divisor that splits the screen width among
     * them.
     */
    private static final int SIGNDATE = 7;

    public List<SignInBean> mListData = new ArrayList<SignInBean>();

    /**
     * Page number sent with the next request; starts at 1 and is advanced only after a non-empty
     * page arrives.
     */
    int page = 1;

    /**
     * Counts refreshes so that responses to requests sent before the latest one are ignored.
     */
    private int mRefreshCount;

    /**
     * Day sent as "signDate", set whenever a cell is selected; it must be set before onRefresh
     * runs.
     */
    private String signDate;

    /**
     * Formats a day as month-day plus a short weekday name, later cut into the two labels of a
     * cell.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd E");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_rankings);
        initView();
    }

    /**
     * 初始化页面元素
     */
    private void initView() {
        setTitle(R.string.sign_ranking);
        setCompleteBtnVisiable();
        mCompleteBtn.setText("查询");
        listview = (XListView) findViewById(R.id.list);
        mAdapter = new SignRankingAdapter(this, mListData);
        listview.setAdapter(mAdapter);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        mLoadDialog = new LoadingDialog(mContext);
        setViewListener(this, mCompleteBtn);
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        main.setOnTouchListener(this);
        signDateScrollView = (HorizontalScrollView) findViewById(R.id.signDateScrollView);
        signDateLL = (LinearLayout) findViewById(R.id.signDateLL);
        // Building the strip with no date selects today's cell, which calls onRefresh, so this
        // also triggers the first load.
        packageSignData(null);
    }

    /**
     * 获取数据
     */
    public void getData() {
        mLoadDialog.showDialog("数据加载中...");
        // The counter is captured at send time so the callbacks can tell whether a refresh
        // happened while this request was in flight.
        final int refreshCount = mRefreshCount;
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(page));
        requestParams.put("signDate", signDate);
        try {
            new RankingAPI().signRankingList(requestParams , new XYHttpResponseHandler(this, new XYHttpResponseInterface(){
                @Override
                public void onSuccess(String response) {
                    // A later refresh has cleared the list; appending this older page would mix
                    // dates or pages into the new list.
                    if (refreshCount != mRefreshCount) {
                        return;
                    }
                    try{
                        SignInListBean listBean = JSON.parseObject(response, SignInListBean.class);
                        // A null error code is read as success; any code shows the server-error
                        // toast.
                        if (listBean.getErrorCode() == null) {
                            if(listBean.getList() != null && listBean.getList().size() > 0){
                                mListData.addAll(listBean.getList());
                                // refreshList re-enables load-more, so the short-page check below
                                // must come after it to keep load-more off.
                                refreshList();
                                page++;
                                // A page with fewer than 10 rows is taken as the last one; for
                                // example, 7 rows disables load-more.
                                if(listBean.getList().size() < 10){
                                    listview.setPullLoadEnable(false);
                                }
                            }else{
                                // An empty page keeps page unchanged and turns load-more off.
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
                    // Stale failures are dropped for the same reason as stale successes.
                    if (refreshCount != mRefreshCount) {
                        return;
                    }
                    refreshList();
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Counter and page are reset before getData so the request asks for page 1 and any older
        // responses are discarded.
        page = 1;
        mRefreshCount++;
        // Clearing and notifying at once removes the previous date's rows before the new page
        // arrives.
        mListData.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more leaves mRefreshCount alone, so its response is kept unless a refresh
        // intervenes.
        getData();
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
        // Stops both indicators and re-enables load-more on every completed request; callers that
        // need load-more off must disable it after this call.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete :

                // Holds the moment one year before now; it is the earliest day the picker offers.
                Calendar nextYear = Calendar.getInstance();
                nextYear.add(Calendar.YEAR, -1);

                Calendar lastYear = Calendar.getInstance();
                lastYear.add(Calendar.MONTH, 1);

                // Moved one day ahead of now; it is passed as the picker's upper bound.
                final Calendar today = Calendar.getInstance();
                today.add(Calendar.DATE, 1);

                final CalendarPickerView dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog, null, false);
                // The picker covers one year back up to tomorrow and starts with the current
                // moment selected.
                dialogView.init(nextYear.getTime(), today.getTime()).withSelectedDate(new Date());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("时间选择控件")
                        .setView(dialogView)
                        .setNeutralButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The selected instant goes through Date and GregorianCalendar
                                // unchanged and becomes the last day of the rebuilt strip.
                                long sd = dialogView.getSelectedDate().getTime();
                                Date dat = new Date(sd);
                                GregorianCalendar gc = new GregorianCalendar();
                                gc.setTime(dat);
                                // Scrolling back to the left edge keeps the rebuilt strip starting
                                // from its first cell.
                                signDateScrollView.scrollTo(0, 0);
                                packageSignData(gc.getTime());
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    /**
     * 封装日期数据
     */
    private void packageSignData(Date d) {
        // Old cells are removed so rebuilding for a new day never leaves more than seven cells.
        signDateLL.removeAllViews();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Counts down so cells run oldest first: with d as a given day, the first cell is six days
        // before it and the seventh is d itself.
        for (int i = SIGNDATE; i > 0; i--) {
            final Date date = getSignDate(i - 1, d);
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_sign_ranking_date, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.signLL);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // Integer division gives each cell an equal share; a 1080-pixel-wide screen yields 154
            // pixels per cell.
            lp.width = (int) (width / SIGNDATE);
            layout.setLayoutParams(lp);
            layout.requestLayout();
            final TextView sign_ranking_date = (TextView) view.findViewById(R.id.sign_ranking_date);
            final TextView sign_ranking_week = (TextView) view.findViewById(R.id.sign_ranking_week);
            View v = view.findViewById(R.id.view);
            // Characters 0 to 4 are the MM-dd part; characters 5 to 7 are the separating space and
            // the start of the locale's short weekday name.
            sign_ranking_week.setText(sdf.format(date).substring(5, 8));
            sign_ranking_date.setText(sdf.format(date).substring(0, 5));
            signDateLL.addView(view);
            // The last cell (d itself, or today) is selected by default: blue text, marker view
            // hidden, and its data loaded.
            if (i == 1) {
                // 选中当前日期
                sign_ranking_week.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                sign_ranking_date.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                v.setVisibility(View.GONE);
                signDate = TimeUtils.DATE_FORMAT_DATE.format(date);
                onRefresh();
            }
            // Tapping a cell resets all cells to black, marks this one blue, stores its day and
            // reloads from page 1.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTextColorBlack();
                    sign_ranking_week.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                    sign_ranking_date.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                    // Here v is the tapped cell's root, so this hides that cell's own marker view.
                    v.findViewById(R.id.view).setVisibility(View.GONE);
                    signDate = TimeUtils.DATE_FORMAT_DATE.format(date);
                    onRefresh();
                }
            });
        }
    }

    /**
     * 获取签到日期
     */
    public Date getSignDate(int i, Date d) {
        // Starts from now when d is null, as on first build; otherwise from the given day, keeping
        // its time of day.
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        }
        // Adding a negative day count rolls across month and year borders, so going back five days
        // from the 2nd lands in the previous month.
        c.add(Calendar.DAY_OF_MONTH, -i);
        return c.getTime();
    }

    /**
     * 设置为黑色
     */
    private void setTextColorBlack() {
        // Clears the selection on every cell in the strip: black text and marker view shown again.
        for (int i = 0; i < signDateLL.getChildCount(); i++) {
            View view = signDateLL.getChildAt(i);
            TextView textView_week = (TextView) view.findViewById(R.id.sign_ranking_week);
            TextView textView_date = (TextView) view.findViewById(R.id.sign_ranking_date);
            textView_week.setTextColor(getResources().getColor(com.welvivia.android.R.color.black));
            textView_date.setTextColor(getResources().getColor(com.welvivia.android.R.color.black));
            view.findViewById(R.id.view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.drawable.main, menu);
        return true;
    }
}
