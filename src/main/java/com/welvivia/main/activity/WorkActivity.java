/*
 * Shows two buttons on a titled screen without a back control; one opens the task screen and the
 * other the daily-report screen.
 */
package com.welvivia.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.daily.activity.DailyActivity;
import com.welvivia.task.activity.TaskActivity;
import com.welvivia.todayTask.R;

public class WorkActivity extends BaseActivity implements android.view.View.OnClickListener {

    private Button mWorkBtn;
    private Button mDailyBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_work);
        setBackLLVisiable(false);
        setTitle(R.string.title_activity_work);
        initView();

    }

    private void initView() {
        mWorkBtn = (Button) findViewById(R.id.btn_task);
        mDailyBtn = (Button) findViewById(R.id.btn_dailyReport);
        // Registers this activity as the click handler for both buttons; onClick then picks the
        // target screen by the tapped button's id.
        setViewListener(this, mWorkBtn, mDailyBtn);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_task:
                // 进入任务界面
                redirectActivity(mContext, TaskActivity.class);
                break;

            case R.id.btn_dailyReport:
                // 进入日报界面
                redirectActivity(mContext, DailyActivity.class);
                break;

        }
    }
}
