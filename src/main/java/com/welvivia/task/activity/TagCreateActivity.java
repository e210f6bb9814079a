/*
 * Creates a tag from the entered name. The complete button refuses an empty name with a toast
 * before any request; otherwise it sends the name to TaskAPI.CreateTag. When the response parses
 * with no errorCode, it finishes with RESULT_OK so the caller can reload its list.
 */
package com.welvivia.task.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

public class TagCreateActivity extends BaseActivity {

	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_createtag);
		initView();
	}

	private void initView() {

		setTitle(R.string.inputtagname);
		setCompleteBtnVisiable();
		mName = (EditText) findViewById(R.id.label_name);
		mCompleteBtn.setOnClickListener(mOnClickListener);

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("".equals(mName.getText().toString())) {
				showToast("请填写标签！");
			} else {
				RequestParams requestParams = new RequestParams();
				requestParams.put("name", mName.getText().toString());
				new TaskAPI().CreateTag(requestParams, new XYHttpResponseHandler(TagCreateActivity.this, new XYHttpResponseInterface() {
					@Override
					public void onSuccess(String response) {
						try {
							BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
							// A response carrying an errorCode shows nothing and keeps the screen
							// open, so the name can be edited and sent again.
							if (baseInfo.errorCode == null) {
								showToast("新建成功");
								setResult(RESULT_OK);
								finish();
							}
						} catch (Exception e) {
							showToast("服务器异常，请稍后再试！");
						}
					}

					@Override
					public void onFailure(Throwable throwable, String msg) {

					}
				}));

			}

		}
	};
	

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
