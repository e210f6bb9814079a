/*
 * Supplies a shared base screen. onCreate inflates a parent layout holding a title bar, a content
 * container and two search bars, wires their listeners, and reads the display metrics and the
 * application settings. Subclasses put their own layout into the container with addContentView,
 * reveal optional title-bar widgets through setters that look the views up lazily, and override
 * the empty hooks singleSearch, globalSearch, onBackClick and onClick. Search text reaches those
 * hooks on every edit and again on the keyboard's search action, and a horizontal swipe handler
 * closes the screen, sharing one VelocityTracker between onTouch and onDestroy.
 */
package com.welvivia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
 * Acts as its own click and touch listener; onClick is empty here, so clicks do nothing until a
 * subclass overrides it, and onTouch runs only for views given this activity as their touch
 * listener.
 */
public class BaseActivity extends Activity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Pixel metrics of the default display, filled once in initBaseView.
	 */
	public DisplayMetrics dm;
	public LinearLayout mContainerView;
	public LinearLayout mBackLL;
	public TextView mBackTitle;
	public TextView mTitle;
	/**
	 * mCompleteBtn, mAddBtn, image_global_search, search_image, shaixuanLL and currentPageImage
	 * stay null until their matching ...Visiable method looks them up.
	 */
	public TextView mCompleteBtn;
	public ImageView mAddBtn;
	public EditText global_search_Edit;
	private TextView global_search_cancel;
	public EditText single_search_input_new;
	private TextView single_search_cancel;
	/**
	 * Set to this activity in initBaseView, so it is null before onCreate runs.
	 */
	public Context mContext;
	public RelativeLayout mTitleLL;
	public LinearLayout image_global_search;
	public ImageView search_image;
	
	private LinearLayout globalSearchContentLL;
	private LinearLayout singleSearchContentLL;
	
	public RelativeLayout single_search;
	private LinearLayout single_search_new;
	private TextView single_search_input;
	
	private InputMethodManager inputManager;// 搜索框输入管理器
	
	public LinearLayout shaixuanLL;
	
	/**
	 * Taken from the application in initBaseData; null until then.
	 */
	public XYSettings mSettings;

	public ImageView currentPageImage;
	public LinearLayout currentPageLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 向容器中添加活动
		BaseApplication.getInstance().addActivity(this);
		// The parent layout must be set before the init calls below, because each of them finds
		// its views in it with findViewById.
		setContentView(R.layout.activity_parent);
		
		// 初始化输入法管理器
		inputManager = (InputMethodManager) getSystemService("input_method");
		initGlobalSearchContent();
		initSingleSearchContent();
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
		currentPageLinearLayout = (LinearLayout) findViewById(R.id.currentPageLinearLayout);
		// The back area calls the onBackClick hook, which is empty here, so tapping it does
		// nothing unless a subclass overrides it; it does not call finish.
		mBackLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private void initGlobalSearchContent() {
		global_search_cancel = (TextView) findViewById(com.welvivia.android.R.id.global_search_cancel);
		global_search_Edit = (EditText) findViewById(com.welvivia.android.R.id.global_search_Edit);
		globalSearchContentLL = (LinearLayout) findViewById(R.id.global_search_content);
		global_search_Edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search key triggers this; returning false lets the
						// editor still apply its default handling of the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Passes the same text the TextWatcher already sent on the last edit,
							// so globalSearch runs a second time, and then the keyboard is closed.
							globalSearch(global_search_Edit.getText().toString());
							globalHideSoft();
						}
						return false;
					}
				});
		global_search_Edit.addTextChangedListener(new GlobalSearch());

		global_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel on the global search bar closes the whole screen rather than just
				// clearing the box.
				finish();
			}
		});
	}

	/**
	 * 初始化单组件搜索框
	 */
	private void initSingleSearchContent() {
		single_search = (RelativeLayout) findViewById(com.welvivia.android.R.id.single_search);
		single_search_new = (LinearLayout) findViewById(com.welvivia.android.R.id.single_search_new);
		single_search_input = (TextView) findViewById(com.welvivia.android.R.id.single_search_input);
		single_search_input_new = (EditText) findViewById(com.welvivia.android.R.id.single_search_input_new);
		single_search_cancel = (TextView) findViewById(com.welvivia.android.R.id.single_search_cancel);
		singleSearchContentLL = (LinearLayout) findViewById(R.id.search_content);

		// 输入事件，确定搜索
		single_search_input_new
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							singleSearch(single_search_input_new.getText()
									.toString());
							singleHideSoft();
						}
						return false;
					}
				});
		// 监听EditText
		single_search_input_new.addTextChangedListener(new SingleSearch());

		// Tapping the placeholder swaps it for the editable bar, focuses the edit box and asks for
		// the keyboard.
		single_search_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				single_search.setVisibility(View.GONE);
				single_search_new.setVisibility(View.VISIBLE);
				single_search_input_new.requestFocus();
				inputManager.showSoftInput(single_search_input_new, 0);

			}
		});

		single_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel restores the placeholder and hides the keyboard; the typed text stays in
				// the edit box.
				single_search.setVisibility(View.VISIBLE);
				single_search_new.setVisibility(View.GONE);
				singleHideSoft();
			}
		});
	}

	/**
	 * 监听EditText输入变化
	 * 
	 */
	class SingleSearch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		/**
		 * Fires after every change, including deleting down to an empty box, so singleSearch is
		 * called once per edit and can receive "".
		 */
		@Override
		public void afterTextChanged(Editable s) {
			singleSearch(single_search_input_new.getText().toString());
		}
	}
	
	/**
	 * 监听EditText输入变化
	 * 
	 */
	class GlobalSearch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		/**
		 * Same per-edit call as SingleSearch, feeding globalSearch, and it can also pass "".
		 */
		@Override
		public void afterTextChanged(Editable s) {
			globalSearch(global_search_Edit.getText().toString());
		}
	}

	/**
	 * 单组件搜索
	 */
	public void setSingleSearchVisiable() {
		// Only ever makes the panel visible; nothing in this class hides it again.
		singleSearchContentLL.setVisibility(View.VISIBLE);
	}

	/**
	 * 全局搜索
	 */
	public void setGlobalSearchVisible() {
		globalSearchContentLL.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏的显示
	 * 
	 * @param isVisiable
	 *            true显示，false不显示
	 */
	public void setTitleLayoutVisiable(boolean isVisiable) {
		// Hiding uses GONE, so the bar also gives up its space in the layout.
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

	/**
	 * Overrides Activity.setTitle to write into the custom title bar's text view instead of the
	 * window title.
	 */
	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
	}
	
	/**
	 * 设置标题栏的内容
	 * @param value
	 */
	public void setTitleValue(String value){
		mTitle.setText(value);
	}

	public void setBackTitle(int resid) {
		mBackTitle.setText(resid);
	}

	public void setCurrentPageImageVisiable() {
		// The view is looked up here rather than in initBaseView, so the field stays null until
		// this method is called; calling it again only repeats the lookup.
		currentPageImage = (ImageView) findViewById(R.id.currentPageImage);
		currentPageImage.setVisibility(View.VISIBLE);
	}

	public void setAddBtnVisiable() {
		mAddBtn = (ImageView) findViewById(R.id.add);
		mAddBtn.setVisibility(View.VISIBLE);
	}

	public void setCompleteBtnVisiable() {
		mCompleteBtn = (TextView) findViewById(R.id.complete);
		mCompleteBtn.setVisibility(View.VISIBLE);
	}

	public void searchVisiable() {
		image_global_search = (LinearLayout) findViewById(R.id.image_global_search);
		search_image = (ImageView) findViewById(R.id.search_image);
		image_global_search.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置筛选按钮的显示，默认不显示
	 */
	public void shaixuanVisiable() {
		shaixuanLL = (LinearLayout) findViewById(R.id.shaixuanLL);
		shaixuanLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates with a null parent and adds the view to the container at full width and height;
	 * before onCreate the container is null and the call does nothing.
	 */
	public void addContentView(int layoutResID) {
		if (mContainerView != null) {
			View mChildView = getLayoutInflater().inflate(layoutResID, null);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mContainerView.addView(mChildView, mLayoutParams);
		}
	}

	/**
	 * Assigns the same listener to each view; a null entry in the array throws
	 * NullPointerException.
	 */
	public void setViewListener(View.OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Empty hook reached from both the text watcher and the keyboard's search action.
	 */
	public void singleSearch(String content) {

	}

	public void globalSearch(String content) {

	}
	
	/**
	 * 隐藏软键盘
	 */
	public void globalHideSoft() {
		// Hides the keyboard using the window token of the global edit box.
		inputManager.hideSoftInputFromWindow(
				global_search_Edit.getWindowToken(), 0);
	}

	/**
	 * 隐藏软键盘
	 */
	public void singleHideSoft() {
		inputManager.hideSoftInputFromWindow(
				single_search_input_new.getWindowToken(), 0);
	}
	
	public void onBackClick(){		
	}
	

	@Override
	protected void onPause() {
		// MobclickAgent.onPause here and onResume below are paired, so each visible period of the
		// screen is reported to Umeng analytics.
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
	public void onClick(View v) {
	}
	
	@Override
	protected void onDestroy() {
		// The null check is needed because recycleVelocityTracker dereferences the tracker, which
		// is already null once a gesture has ended with ACTION_UP or ACTION_CANCEL.
		super.onDestroy();
		// 从容器中去除活动
		BaseApplication.getInstance().removeActivity(this);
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
		// Appending "" turns a null argument into the text "null" instead of failing.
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
		// Starts the target with a plain explicit intent, with no extras or flags.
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
		// Finishes the given context, which need not be this activity; a context that is not an
		// Activity only starts the target.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
	
	// 横向手势滑动处理
	private float xDown;
	private float xMove;
	private VelocityTracker mVelocityTracker;
	
	/**
	 * XDISTANCE_MIN is in pixels and XSPEED_MIN in pixels per second, and neither is scaled by
	 * screen density.
	 */
	private static final int XDISTANCE_MIN = 150;// 滑动距离，避免普通滑动
	private static final int XSPEED_MIN = 200;// 滑动速度，避免滑动过慢
	// 监听屏幕事件，做滑动处理
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is added first, so a tracker exists even for a MOVE that arrives without a
		// preceding DOWN.
		createVelocityTracker(event);

		// getAction is not masked, so secondary-pointer down and up events fall to the default
		// branch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// distanceX is signed, so only a left-to-right drag qualifies, while the speed is
			// absolute; for example DOWN at x=100 and MOVE at x=300 give 200 > 150, and a speed of
			// 250 px/s passes 200, so the screen closes.
			xMove = event.getRawX();
			// 滑动距离
			int distanceX = (int) (xMove - xDown);
			// 滑动速度
			int xSpeed = getScrollVelocity();
			// 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个Activity界面
			if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
				// The slide animations replace the default finish transition so the close looks
				// like a swipe back.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The tracker is released on ACTION_UP or ACTION_CANCEL.
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// Returning true consumes every event, so the touched view gets no click or scroll
		// handling of its own.
		return true;
	}
	
	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker实例中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			// obtain hands out a pooled instance that must be returned with recycle, which happens
			// on UP or CANCEL and in onDestroy.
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
		// The argument 1000 makes the velocity pixels per second; the sign gives the direction and
		// Math.abs drops it.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();// 水平速度
		return Math.abs(velocity);
	}
}
