/*
 * Builds a ListView in code from the datas string-list extra and adds it to BaseActivity's
 * container. A tap returns the tapped index as position with RESULT_OK and finishes the screen.
 * The caller must map the index back to its own list, so the order of datas gives each position
 * its meaning.
 */
package com.welvivia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

/**
 * 选择任务优先级：列出extra datas中的级别，点选后返回所选位置（"position"），由TaskAddActivity换算成优先级
 */
public class LevelActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleValue("优先级");
		ListView listView = new ListView(this);
		// Rows use the same adapter_select_list layout as the other select lists.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_select_list, R.id.select_name,
				getIntent().getStringArrayListExtra("datas")));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Zero-based row index: tapping the third entry sends 2.
				setResult(RESULT_OK, new Intent().putExtra("position", position));
				finish();
			}
		});
		mContainerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Finishes without a result, so the caller sees RESULT_CANCELED.
	 */
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
