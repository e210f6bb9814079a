/*
 * Dialog-style screen where each of four areas starts one activity; every click, including one on
 * the background layout, then finishes this screen.
 */
package com.welvivia.base.utils.moreOperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvivia.daily.activity.DailySelectActivity;
import com.welvivia.leave.activity.LeaveActivity;
import com.welvivia.me.activity.SingInActivity;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.todayTask.R;

/**
 * 信源页“+”的快捷操作：新建任务、写日报、签到、请假。点空白处关闭
 */
public class MoreOperationDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_operation_dialog);
		findViewById(R.id.main_dialog_layout).setOnClickListener(this);
		findViewById(R.id.llayout01).setOnClickListener(this);
		findViewById(R.id.llayout02).setOnClickListener(this);
		findViewById(R.id.llayout03).setOnClickListener(this);
		findViewById(R.id.llayout04).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id outside the four cases, such as the background layout, leaves target null, so only
		// finish runs.
		Class target = null;
		switch (v.getId()) {
		case R.id.llayout01:
			target = TaskAddActivity.class;
			break;
		case R.id.llayout02:
			target = DailySelectActivity.class;
			break;
		case R.id.llayout03:
			target = SingInActivity.class;
			break;
		case R.id.llayout04:
			target = LeaveActivity.class;
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
		// Called after startActivity so the dialog leaves the back stack and going back from the
		// new screen skips it.
		finish();
	}
}
