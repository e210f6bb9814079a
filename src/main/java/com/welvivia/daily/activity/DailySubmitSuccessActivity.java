/*
 * Confirmation screen shown after a daily report is submitted. Its share button opens
 * DailyShareActivity, forwarding the "shareList" entries this screen received, when there are any,
 * along with a daily-share title that overrides that screen's default.
 */
package com.welvivia.daily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.daily.model.DailyShareBean;
import com.welvivia.todayTask.R;

import java.util.ArrayList;

public class DailySubmitSuccessActivity extends BaseActivity {
    Button button;
	ArrayList<DailyShareBean> datas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Read before the layout is set, so the share listener can forward the list unchanged.
		if (getIntent() != null) {
			datas = (ArrayList<DailyShareBean>) getIntent().getSerializableExtra("shareList");
		}
        addContentView(R.layout.activity_dailysubmitsuccess);
        initView();
    }
    
    private void initView(){
        setTitle(R.string.submit_success);
        // The back title text is blanked here, unlike the share screen, which sets it.
        mBackTitle.setText("");
        button=(Button)findViewById(R.id.share);
        button.setOnClickListener(shareListener);
    }
    
    View.OnClickListener shareListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext, DailyShareActivity.class);
			// An absent or empty list is not forwarded, so the share screen opens with an empty
			// content box.
			if (datas != null && datas.size() > 0) {
				intent.putExtra("shareList", datas);
			}
			intent.putExtra("title", mContext.getResources().getString(R.string.shareDaily));
			startActivity(intent);
		}
	};
    
    @Override
    public void onBackClick() {
    	super.onBackClick();
    	finish();
    }
}
