/*
 * Tab screen for daily reports that hosts three embedded activities: reports submitted to me,
 * reports submitted by me, and reports copied to me. A RadioGroup drives the switching, and each
 * radio id maps to a tab tag given to the TabHost. The title bar's back button closes the screen,
 * the add icon opens DailySelectActivity, and the search icon opens GlobalSearchActivity. onCreate
 * must inflate the layout, then run initView, then initData, because each step depends on views or
 * fields the step before it sets up.
 */
package com.welvivia.daily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivia.base.activity.BaseTabActivity;
import com.welvivia.main.activity.GlobalSearchActivity;
import com.welvivia.todayTask.R;

public class DailyActivity extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAB_TAG_SUBMITTOME = "TAB_TAG_submitToMe";
    private static final String TAB_TAG_SUBMITBYME = "TAB_TAG_submitByMe";
    private static final String TAB_TAG_CCTOME = "TAB_TAG_ccToMe";
    private Intent intentSubmitToMe; // 待我审批
    private Intent intentSubmitByMe;
    private Intent intentCcToMe; // 抄送我
    private RadioGroup taskTab;
    public ImageView mAddImage;
    public TextView mTitle;
    public LinearLayout mBackLL;
    public LinearLayout image_global_search;
    public ImageView search_image;
    
    /**
     * One click handler serves the back layout, the add icon and the search icon, dispatched on
     * view id; initView registers it for all three.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutPrePage:
                    finish();
                    break;
                case R.id.add:
                    redirectActivity(mContext, DailySelectActivity.class);
                    break;
                case R.id.search_image:
                    Intent i=new Intent();
                    i.setClass(mContext, GlobalSearchActivity.class);
                    startActivity(i);
                break;
                default:
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        // 布局Tab Bar样式
        initView();
        // Runs after initView because it writes to mTitle, which initView looks up; in the reverse
        // order mTitle would still be null.
        initData();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        mTitle.setText(R.string.dailyReport);
    }

    private void initView() {
        taskTab = (RadioGroup)findViewById(R.id.task_tab);
        taskTab.setOnCheckedChangeListener(this);
        // 初始化标题栏
        mTitle = (TextView)findViewById(R.id.currentPageTitle);
        mBackLL = (LinearLayout)findViewById(R.id.layoutPrePage);
        mAddImage = (ImageView)findViewById(R.id.add);
        mAddImage.setVisibility(View.VISIBLE);
        image_global_search = (LinearLayout)findViewById(R.id.image_global_search);
        search_image = (ImageView)findViewById(R.id.search_image);
        // The search container is made visible, but clicks are registered on the search_image
        // inside it, not on the container.
        image_global_search.setVisibility(View.VISIBLE);
        // 初始化tab
        intentSubmitToMe = new Intent(this, DailySubmitToMeActivity.class);
        intentSubmitByMe = new Intent(this, DailyMySubmitActivity.class);
        intentCcToMe = new Intent(this, DailyCCToMeActivity.class);
        // The tags must match those in onCheckedChanged or the radio buttons will not reach these
        // tabs; the first tab added, submitted to me, is the one shown at start.
        getTabHost().addTab(buildTabSpec(TAB_TAG_SUBMITTOME, R.string.submitToMe, intentSubmitToMe));
        getTabHost().addTab(buildTabSpec(TAB_TAG_SUBMITBYME, R.string.submitByMe, intentSubmitByMe));
        getTabHost().addTab(buildTabSpec(TAB_TAG_CCTOME, R.string.ccToMe, intentCcToMe));
        // 设置事件监听
        setViewListener(mOnClickListener, mBackLL, mAddImage, search_image);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id to a tab tag; an id not listed here leaves the current tab
        // unchanged.
        switch (checkedId) {
            case R.id.submitToMe:
                getTabHost().setCurrentTabByTag(TAB_TAG_SUBMITTOME);
                break;
            case R.id.submitByMe:
                getTabHost().setCurrentTabByTag(TAB_TAG_SUBMITBYME);
                break;
            case R.id.ccToMe:
                getTabHost().setCurrentTabByTag(TAB_TAG_CCTOME);
                break;
        }

    }

}
