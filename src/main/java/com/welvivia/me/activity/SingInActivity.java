/*
 * Lists the user's sign-in and sign-off records page by page in a pull-to-refresh list, and
 * decides from the newest record whether the main button signs in or signs off. onRefresh resets
 * page to 1 and getData fetches. The first page replaces the list and passes its first record to
 * checkState, which recolours the header and sets the isSignOff and isFinishSignIn flags that the
 * button click reads. The button starts LocationSignInActivity for a result, and a successful
 * result opens the ranking screen and closes this one. Deleting a row through deleteSignIn reloads
 * from page 1, and tapping a row opens that record's location.
 */
package com.welvivia.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.map.activity.LocationShowActivity;
import com.welvivia.map.activity.LocationSignInActivity;
import com.welvivia.me.model.SignInBean;
import com.welvivia.me.model.SignInListBean;
import com.welvivia.ranking.activity.SignRankingActivity;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

public class SingInActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    public XListView listView;
    /**
     * Lets onActivityResult tell the sign-in screen's result apart from any other.
     */
    public final int requestCode_signin = 100;
    RelativeLayout mTitleLayout;
    LinearLayout mTopLayout;
    Button signBtn;
    /**
     * Next page to request, starting at 1. It is advanced only after a non-empty page has been
     * appended.
     */
    int page = 1;
    /**
     * Backing list read directly by the adapter; page 1 replaces it and later pages append to it.
     */
    ArrayList<SignInBean> mListDatas = new ArrayList<>();
    /**
     * Both flags are written only by checkState; the button click reads them to block a third
     * action or to ask for a sign-off.
     */
    boolean isFinishSignIn = false;
    boolean isSignOff = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_signin);
        initView();
        // Triggers the first load, which also sets the sign-in state once page 1 arrives.
        onRefresh();
    }

    private void initView(){
        setTitle(R.string.signin_on);
        setAddBtnVisiable();
        mAddBtn.setImageResource(R.drawable.sign_ranking_r);

        // module title layout
        signBtn = (Button) findViewById(R.id.signin_btn);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mTopLayout = (LinearLayout) findViewById(R.id.signin_topll);

        listView = (XListView) findViewById(R.id.list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // mAdapter is a field initialised with the instance, so it already exists when onCreate
        // reaches this line.
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setViewListener(this, mAddBtn,signBtn);
    }



    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_btn:
                //判断今天是否已经签到
                if(isFinishSignIn){
                    showToast("今天已经签到了！");
                    return;
                }
                //跳转到定位签到页面
                Intent intent = new Intent();
                intent.setClass(mContext, LocationSignInActivity.class);
                // Passes the mode checkState derived: true when today's newest record is a sign-in
                // still waiting for a sign-off.
                intent.putExtra("isSignOff", isSignOff);
                startActivityForResult(intent, requestCode_signin);
                break;
            case R.id.add:
                //跳转到签到排行榜
                intent  = new Intent();
                intent.setClass(mContext, SignRankingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the sign-in request leads on; a cancelled sign-in leaves this
        // screen and its list as they were.
        if (resultCode == RESULT_OK && requestCode == requestCode_signin) {
            //签到成功跳转到签到排行榜
            Intent intent = new Intent();
            intent.setClass(this, SignRankingActivity.class);
            startActivity(intent);
            finish();
        }
    }


    //获取网络数据
    public void getData(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(page));
        new OtherAPI().signInList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try{
                    SignInListBean listBean= JSON.parseObject(response, SignInListBean.class);
                    if(listBean.getErrorCode()==null){
                        // An empty first page means there are no records at all, so the state
                        // resets to sign-on; an empty later page only ends paging.
                        if(listBean.getList()==null||listBean.getList().size()<=0){
                            if(page == 1){
                                mListDatas.clear();
                                //只有第一页为空时才表示没有签到记录
                                checkState(null);
                            }
                            // refreshList re-enables loading more, so the disabling call below
                            // must come after it.
                            refreshList();
                            showToast("没有更多数据");
                            listView.setPullLoadEnable(false);
                        }else{
                            if(page == 1){
                                mListDatas.clear();
                                //查看今天签到的记录的第一个时间
                                checkState(listBean.getList().get(0));
                            }
                            mListDatas.addAll(listBean.getList());
                            refreshList();
                            // For example, page 1 returning 10 rows moves page to 2 and keeps
                            // load-more on; page 2 returning 4 rows moves it to 3 and turns
                            // load-more off.
                            page++;
                            // A short page is taken as the last. A final page of exactly 10 rows
                            // leaves load-more on, and the next request returns empty and takes
                            // the branch above.
                            if(listBean.getList().size() < 10){
                                listView.setPullLoadEnable(false);
                            }
                        }
                    }else{
                        showToast("网络异常");
                        refreshList();
                    }
                }catch(Exception e){
                    // A reply that cannot be parsed still stops the refresh animation.
                    refreshList();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                refreshList();
            }
        }));
    }

    //删除签到记录
    public void deleteSignIn(SignInBean bean){
        RequestParams requestParams = new RequestParams();
        // The record is identified by its siid.
        requestParams.put("id", bean.getSiid());
        new OtherAPI().deleteSignIn(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try{
                    BaseInfo result = JSON.parseObject(response, BaseInfo.class);
                    if (result.getErrorCode() == null) {
                        showToast("删除签到成功，扣除10积分");
                        // Reloading from page 1 drops the deleted row and re-runs checkState,
                        // since the deleted record may have been today's newest.
                        onRefresh();
                    }else{
                        showToast("网络异常");
                    }
                }catch(Exception e){
                    showToast("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                showToast("网络异常");
            }
        }));
    }


    //根据今天签到记录的第一个元素，判断当前签到状态，已签到，还是未签到
    protected void checkState(SignInBean signInBean) {
        if (signInBean == null) {
            setSignOnState();
            isSignOff = false;
            isFinishSignIn = false;
        } else {
            //获取最新一条签到记录
            String time = TimeUtils.getTime(signInBean.getSignInDate(), TimeUtils.DATE_FORMAT_DATE);
            // Both sides are formatted with DATE_FORMAT_DATE, so only the calendar day is
            // compared; a record from yesterday gives the sign-on state.
            String today = TimeUtils.getTime(new Date().getTime(), TimeUtils.DATE_FORMAT_DATE);
            if (today.equals(time)) {
                // Type 0 is a sign-in, matching the "签到" label the adapter shows for 0.
                if (signInBean.getSignInType() == 0) {
                    //今天签到了还没签退，去签退的时候使用
                    setSignOffState();
                    isSignOff = true;
                    isFinishSignIn = false;
                } else {
                    //已签退
                    setSignOnState();
                    // isSignOff keeps its earlier value in this branch; the click handler returns
                    // before reading it because isFinishSignIn is true.
                    isFinishSignIn = true;
                }
            } else {
                setSignOnState();
                isSignOff = false;
                isFinishSignIn = false;
            }
        }
    }

    private void setSignOnState() {
        mTitleLayout.setBackgroundColor(getResources().getColor(com.welvivia.android.R.color.blue));
        mBackLL.setBackgroundColor(getResources().getColor(com.welvivia.android.R.color.blue));
        mTopLayout.setBackgroundColor(getResources().getColor(com.welvivia.android.R.color.blue));
        mTitle.setText(R.string.signin_on);
    }

    private void setSignOffState() {
        // Sign-off mode uses the same literal colour that the adapter gives sign-off rows, while
        // sign-on uses the shared blue resource.
        mTitleLayout.setBackgroundColor(0xff12c06c);
        mBackLL.setBackgroundColor(0xff12c06c);
        mTopLayout.setBackgroundColor(0xff12c06c);
        mTitle.setText(R.string.signin_off);
    }

    /**
     * Renders mListDatas rows, reusing recycled views through ViewHolder.
     */
    BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_signinlist, null);

                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.label = (TextView) convertView.findViewById(R.id.label);
                viewHolder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);

                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.kl);
                ViewGroup.LayoutParams lp = viewHolder.relativeLayout.getLayoutParams();
                // The width is set only when a row is first inflated; recycled rows keep it.
                lp.width = dm.widthPixels;

                viewHolder.btOne = (Button) convertView.findViewById(R.id.button1);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //当前view的滚动位置复原
            if (viewHolder.hSView.getScrollX() != 0) {
                viewHolder.hSView.scrollTo(0, 0);
            }
            // bean is final so that the listeners set below capture this row's record. They are
            // set again on every bind, so a recycled view never acts on a previous record.
            final SignInBean bean = getItem(position);
            Date date = new Date(bean.getSignInDate());
            viewHolder.date.setText(TimeUtils.DATE_FORMAT_DATE.format(date));
            viewHolder.label.setText(bean.getLabel());
            viewHolder.time.setText(TimeUtils.DATE_FORMAT_TIME_SS.format(date));
            if (bean.getSignInType() == 0) {
                viewHolder.state.setText("签到");
                viewHolder.state.setTextColor(mContext.getResources().getColor(com.welvivia.android.R.color.blue));
                viewHolder.date.setTextColor(mContext.getResources().getColor(com.welvivia.android.R.color.blue));
                viewHolder.time.setTextColor(mContext.getResources().getColor(com.welvivia.android.R.color.blue));
            } else {
                viewHolder.state.setText("签退");
                viewHolder.state.setTextColor(0xff12c06c);
                viewHolder.date.setTextColor(0xff12c06c);
                viewHolder.time.setTextColor(0xff12c06c);
            }
            //删除
            viewHolder.btOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSignIn(bean);
                }
            });
            //详情
            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent();
                    // The latitude comes from getLocationX and the longitude from getLocationY.
                    i.putExtra("lat",bean.getLocationX());
                    i.putExtra("lon",bean.getLocationY());
                    i.setClass(SingInActivity.this,LocationShowActivity.class);
                    startActivity(i);
                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when rows are removed or reloaded.
            return position;
        }

        @Override
        public SignInBean getItem(int position) {
            return mListDatas.get(position);
        }

        @Override
        public int getCount() {
            return mListDatas.size();
        }
    };

    /**
     * Runs after every response, success or not, so the list redraws and the pull animation stops.
     * It always turns load-more back on.
     */
    private void refreshList() {
        mAdapter.notifyDataSetChanged();
        listView.stopRefresh();
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onRefresh() {
        // Only the page counter resets here; the old rows stay visible until the page 1 reply
        // clears them.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Requests the current value of page, which is already the next unread page after each
        // successful append.
        getData();
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById for recycled rows.
     */
    class ViewHolder {
        TextView date;
        TextView label;
        TextView time;
        TextView state;
        HorizontalScrollView hSView;
        Button btOne;
        RelativeLayout relativeLayout;
    }
}
