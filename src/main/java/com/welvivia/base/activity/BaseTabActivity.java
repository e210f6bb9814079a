/*
 * TabActivity base that joins the application's activity list while alive and offers helpers for
 * tab specs, click listeners, toasts and starting activities. It also serves as a touch listener:
 * on views it is set on, a rightward swipe that is both long and fast finishes the activity with a
 * slide animation. The VelocityTracker is obtained on the first event, fed every event, and
 * recycled on up, cancel or destroy.
 */
package com.welvivia.base.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welvivia.base.BaseApplication;
import com.welvivia.base.config.XYSettings;

/**
 * Tab version of the base screen. Subclasses set their own layout holding the TabHost and add
 * tabs through buildTabSpec.
 */
public class BaseTabActivity extends TabActivity implements View.OnTouchListener {

	public Context mContext;

	public XYSettings mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 向容器中添加活动
		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		// The same settings object the application built, not a new one.
		mSettings = BaseApplication.getInstance().getSettings();
	}

	/**
	 * 创建Tab页
	 * 
	 * @param tag
	 *            标签，切换时使用
	 * @param resLabel
	 *            标题
	 * @param content
	 *            Tab页内容
	 */
	public TabHost.TabSpec buildTabSpec(String tag, int resLabel, Intent content) {
		// The label comes from the string resource; the tab's content is the activity the intent
		// starts.
		return getTabHost().newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
	}

	public void setViewListener(View.OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * 提示信息，一闪则灭
	 * 
	 * @param s要显示的字符串
	 */
	public void showToast(String s) {
		Toast.makeText(this, s + "", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转页面
	 * 
	 * @param context
	 *            当前actiity
	 * @param redirectClass
	 *            指向activity
	 */
	public void redirectActivity(Context context, Class redirectClass) {
		// Started from the given context, which need not be this activity.
		Intent intent = new Intent(context, redirectClass);
		context.startActivity(intent);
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
		// Checked first because recycleVelocityTracker calls recycle without a null check.
		if (mVelocityTracker != null) {
			recycleVelocityTracker();
		}
	}

	// 横向手势滑动处理
	private float xDown;
	private float xMove;
	private VelocityTracker mVelocityTracker;

	private static final int XDISTANCE_MIN = 150;// 滑动距离，避免普通滑动
	private static final int XSPEED_MIN = 200;// 滑动速度，避免滑动过慢
	// 监听屏幕事件，做滑动处理
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Adds every event, including the down, so the speed covers the whole gesture.
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			// 滑动距离
			int distanceX = (int) (xMove - xDown);
			// 滑动速度
			int xSpeed = getScrollVelocity();
			// 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个Activity界面
			if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// Returning true consumes every event, so the view's own onTouchEvent never runs.
		return true;
	}

	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker实例中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private int getScrollVelocity() {
		// Units of 1000 give pixels per second.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();// 水平速度
		return Math.abs(velocity);
	}
}
