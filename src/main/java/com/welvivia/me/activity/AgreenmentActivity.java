/*
 * Loads the url extra into a WebView once, in onCreate, with JavaScript enabled, and never reloads
 * it; back finishes the screen instead of stepping through page history.
 */
package com.welvivia.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

/**
 * 网页页面：打开extra url，标题为extra title；只有isShowTitle为true时才显示标题栏
 */
public class AgreenmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		setTitleValue(intent.getStringExtra("title"));
		// The title bar stays hidden when the extra is absent.
		setTitleLayoutVisiable(intent.getBooleanExtra("isShowTitle", false));

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
