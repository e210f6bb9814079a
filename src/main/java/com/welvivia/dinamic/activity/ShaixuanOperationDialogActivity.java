/*
 * Dialog-style Activity with three menu rows, each opening a different post list, plus a
 * background area that only closes it.
 */
package com.welvivia.dinamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvivia.todayTask.R;

/**
 * 动态页的筛选菜单：赞了我的、回复我的、@我的动态。点空白处关闭
 */
public class ShaixuanOperationDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaixuan_operation_dialog);
		// The background uses the same listener but matches no row id, so a tap there reaches only
		// finish().
		findViewById(R.id.main_dialog_layout).setOnClickListener(this);
		findViewById(R.id.llayout01).setOnClickListener(this);
		findViewById(R.id.llayout02).setOnClickListener(this);
		findViewById(R.id.llayout03).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llayout01) {
			startActivity(new Intent(this, PraiserMyPostActivity.class));
		} else if (v.getId() == R.id.llayout02) {
			startActivity(new Intent(this, ReplyMePostActivity.class));
		} else if (v.getId() == R.id.llayout03) {
			startActivity(new Intent(this, RemindMePostActivity.class));
		}
		// Runs after every click, so the dialog closes whether or not a list was opened; the
		// started Activity stays open.
		finish();
	}
}
