/*
 * Collects a remark and returns it as the "content" extra with RESULT_OK. The complete button
 * refuses empty text with a toast, and leaving by back finishes without a result.
 */
package com.welvivia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

public class RemarksActivity extends BaseActivity {

	private EditText mRemarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_remark);
		initView();
	}

	private void initView() {
		setTitle(R.string.remark);
		mRemarks = (EditText) findViewById(R.id.editText);
		setCompleteBtnVisiable();
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mRemarks.getText().toString();
				// Only exactly empty text is refused; whitespace-only input is accepted and
				// returned as typed.
				if ("".equals(content)) {
					showToast("请填写备注信息！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("content", content);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
