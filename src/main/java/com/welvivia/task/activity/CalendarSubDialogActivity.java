/*
 * Shows the text passed in the "content" extra with confirm and cancel buttons; confirm finishes
 * with RESULT_OK, and cancel finishes without setting a result, so the caller can tell the two
 * apart in onActivityResult.
 */
package com.welvivia.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvivia.todayTask.R;

public class CalendarSubDialogActivity extends Activity implements View.OnClickListener {

	TextView mContent;
	Button mConfirm;
	Button mCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_calendar_sub);
		initView();
	}

	private void initView() {
		String content = getIntent().getStringExtra("content");
		mContent = (TextView) findViewById(R.id.content);
		mContent.setText(content);

		mConfirm = (Button) findViewById(R.id.btn_pass);
		mCancle = (Button) findViewById(R.id.btn_cancel);

		mConfirm.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id picks the branch.
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_pass:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
