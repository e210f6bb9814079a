/*
 * Gives fragment-based screens the same frame as the plain base activity. onCreate inflates the
 * parent layout, binds the title bar and content container, reads the display metrics and the
 * application settings, and registers the screen with the application until onDestroy. Subclasses
 * fill the container with addContentView, reveal the add, more or complete buttons through lazy
 * lookups, and override onBackClick. There is no search bar or click-listener role here, but the
 * same horizontal swipe-to-close handler shares one VelocityTracker between onTouch and onDestroy.
 */
package com.welvivia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.welvivia.base.BaseApplication;
import com.welvivia.base.config.XYSettings;
import com.welvivia.todayTask.R;

/**
 * Implements only the touch listener; the swipe logic runs just for views that are given this
 * activity as their listener.
 */
public class BaseFragmentActivity extends FragmentActivity implements
		View.OnTouchListener {

	public DisplayMetrics dm;

	public LinearLayout mContainerView;
	public LinearLayout mBackLL;
	public TextView mBackTitle;
	public TextView mTitle;
	public RelativeLayout mTitleLL;
	public ImageView mAddBtn;
	public ImageView mMoreBtn;
	public TextView mCompleteBtn;
	public Context mContext;

	public XYSettings mSettings;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 向容器中添加活动
		BaseApplication.getInstance().addActivity(this);
		// initBaseView finds its views in this layout, so the layout must be set first.
		setContentView(R.layout.activity_parent);
		
		initBaseView();
		initBaseData();
	}

	/**
	 * 完成功能基本信息
	 */
	private void initBaseData() {
		// 获取XYSettings类
		mSettings = BaseApplication.getInstance().getSettings();
	}

	private void initBaseView() {
		mContext = this;
		mContainerView = (LinearLayout) findViewById(R.id.container);
		mBackLL = (LinearLayout) findViewById(R.id.layoutPrePage);
		mBackTitle = (TextView) findViewById(R.id.prePageTitle);
		mTitle = (TextView) findViewById(R.id.currentPageTitle);
		mTitleLL = (RelativeLayout) findViewById(R.id.title_layout);
		// Calls the empty onBackClick hook, not finish, so the back area does nothing unless a
		// subclass overrides it.
		mBackLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * 设置标题栏的显示
	 * 
	 * @param isVisiable
	 *            true显示，false不显示
	 */
	public void setTitleLayoutVisiable(boolean isVisiable) {
		if (isVisiable) {
			mTitleLL.setVisibility(View.VISIBLE);
		} else {
			mTitleLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置返回按钮的显示
	 * 
	 * @param isVisiable
	 *            true显示，false不显示
	 */
	public void setBackLLVisiable(boolean isVisiable) {
		if (isVisiable) {
			mBackLL.setVisibility(View.VISIBLE);
		} else {
			mBackLL.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
	}

	/**
	 * Takes runtime text where setTitle takes a resource id.
	 */
	public void setTitleString(String content) {
		mTitle.setText(content);
	}

	public void setBackTitle(int resid) {
		mBackTitle.setText(resid);
	}

	public void setAddBtnVisiable() {
		mAddBtn = (ImageView) findViewById(R.id.add);
		mAddBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Like the other button setters, mMoreBtn stays null until this method runs.
	 */
	public void setMoreBtnVisiable() {
		mMoreBtn = (ImageView) findViewById(R.id.more);
		mMoreBtn.setVisibility(View.VISIBLE);
	}

	public void setCompleteBtnVisiable() {
		mCompleteBtn = (TextView) findViewById(R.id.complete);
		mCompleteBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * With a null container, before onCreate, this does nothing; otherwise the child fills the
	 * container.
	 */
	public void addContentView(int layoutResID) {
		if (mContainerView != null) {
			View mChildView = getLayoutInflater().inflate(layoutResID, null);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			mContainerView.addView(mChildView, mLayoutParams);
		}
	}

	public void setViewListener(View.OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}

	public void onBackClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从容器中去除活动
		BaseApplication.getInstance().removeActivity(this);
		// Needed because recycleVelocityTracker has no null check, and the tracker is null after
		// any gesture that has already finished.
		if (mVelocityTracker != null) {
			recycleVelocityTracker();
		}
	}

	/**
	 * 提示信息，一闪则灭
	 * 
	 * @param s要显示的字符串
	 */
	public void showToast(String s) {
		// A null message shows as the text "null".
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
		Intent intent = new Intent(context, redirectClass);
		context.startActivity(intent);
	}

	/**
	 * 跳转页面并关闭当前页面
	 * 
	 * @param context
	 *            当前actiity
	 * @param redirectClass
	 *            指向activity
	 */
	public void redirectActivityAndFinish(Context context, Class redirectClass) {
		// 执行跳转方法
		redirectActivity(context, redirectClass);
		// Only an Activity context gets finished, and it need not be this one.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Maps null to "" so callers can set or concatenate text without null checks; other strings
	 * pass through unchanged.
	 */
	public String getStringValue(String value) {
		return value == null ? "" : value;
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
	
	// 横向手势滑动处理
	private float xDown;
	private float xMove;
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Thresholds in pixels and pixels per second, not scaled by density.
	 */
	private static final int XDISTANCE_MIN = 150;// 滑动距离，避免普通滑动
	private static final int XSPEED_MIN = 200;// 滑动速度，避免滑动过慢
	// 监听屏幕事件，做滑动处理
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, xDown 50 and xMove 260 give 210 > 150, but at 180 px/s the move is
			// ignored until the speed passes 200.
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
			// Released on ACTION_UP or ACTION_CANCEL; other actions keep the tracker.
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// Returning true on DOWN keeps MOVE and UP events arriving here and skips the view's own
		// touch handling.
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
		// Velocity is in pixels per second; Math.abs drops the direction, which distanceX already
		// checks.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();// 水平速度
		return Math.abs(velocity);
	}
}
