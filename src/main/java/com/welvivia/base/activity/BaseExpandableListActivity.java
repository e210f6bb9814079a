/*
 * Joins the application's activity list for its lifetime, loads the default layout and binds the
 * list's refresh and load-more callbacks to itself, for subclasses to override. Pause and resume
 * are reported to MobclickAgent analytics.
 */
package com.welvivia.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welvivia.base.BaseApplication;
import com.welvivia.todayTask.R;

import me.maxwin.view.XExpandableListView;
import me.maxwin.view.XListView;

/**
 * Grouped list screen with pull-to-refresh. Subclasses with their own layout call
 * setContentView and then initBaseView again; that layout must hold the list as @id/list.
 */
public class BaseExpandableListActivity extends Activity implements XListView.IXListViewListener {

	public DisplayMetrics dm;
	public BaseExpandableListActivity mActivity;
	public XExpandableListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 向容器中添加活动
		BaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_baseexpandlist);
		initBaseView();
	}

	public void initBaseView() {
		// mActivity and dm are set here, so they exist only after initBaseView has run.
		mActivity = this;
		mListView = (XExpandableListView) findViewById(R.id.list);
		mListView.setXListViewListener(this);
		dm = new DisplayMetrics();
		// dm is filled with the default display's metrics, which subclasses can use to size views.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Empty defaults; pull-to-refresh and load-more do nothing unless a subclass overrides them.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 提示信息，一闪则灭
	 * 
	 * @param s要显示的字符串
	 */
	public void showToast(String s) {
		// Appending "" turns a null message into the text "null".
		Toast.makeText(this, s + "", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计Activity的使用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计Activity的使用
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从容器中去除活动
		BaseApplication.getInstance().removeActivity(this);
	}
}
