// Stand-in for Umeng's feedback screen: the typed text is posted to <server>/feedback.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Builds a plain form in code, a text box and a send button, and posts the trimmed text as content
 * to SERVER/feedback. Empty text only shows a toast. Success closes the screen, while a failure
 * leaves it open with a toast.
 */
public class FeedbackActivity extends Activity {
	// 服务器地址，与 BaseUrls 一样在首次使用时读取设置 todaytask.server
	private static final String SERVER = System.getProperty("todaytask.server", "http://localhost:8080");
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mContent = new EditText(this);
		mContent.setHint("请输入您的意见和建议");
		mContent.setMinLines(5);
		layout.addView(mContent);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	private void send() {
		String content = mContent.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncHttpClient().post(SERVER + "/feedback", new RequestParams("content", content), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Toast.makeText(FeedbackActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FeedbackActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
