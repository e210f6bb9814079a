// Stand-in for Maxwin's XListViewHeader: the pull-to-refresh header (spinner and hint text) built in code.
package me.maxwin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

class XListViewHeader extends LinearLayout {
	private final LinearLayout mContainer;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	private final int mHeight;
	boolean refreshEnable = true;
	private boolean mRefreshing;
	private float mLastY = -1;

	XListViewHeader(Context context) {
		super(context);
		mHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// 外层高度随内容，内容高度为下拉的距离
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(GONE);
		mContainer.addView(mProgressBar, new LayoutParams(mHeight / 2, mHeight / 2));
		mHintTextView = new TextView(context);
		mHintTextView.setText("下拉刷新");
		mContainer.addView(mHintTextView);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	}

	private int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

	private void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	/** 显示正在刷新 */
	void showRefreshing() {
		mRefreshing = true;
		setVisiableHeight(mHeight);
		mHintTextView.setText("正在加载...");
		mProgressBar.setVisibility(VISIBLE);
	}

	void stopRefresh() {
		mRefreshing = false;
		setVisiableHeight(0);
		mHintTextView.setText("下拉刷新");
		mProgressBar.setVisibility(GONE);
	}

	/** 处理列表顶部的下拉，松手时超过头部高度则开始刷新并返回true */
	boolean onTouch(ListView list, MotionEvent ev) {
		if (!refreshEnable || mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (list.getFirstVisiblePosition() == 0 && (getVisiableHeight() > 0 || deltaY > 0)) {
				setVisiableHeight(getVisiableHeight() + (int) (deltaY / 1.8f));
				mHintTextView.setText(getVisiableHeight() > mHeight ? "松开刷新数据" : "下拉刷新");
			}
			break;
		default:
			mLastY = -1;
			if (getVisiableHeight() > mHeight) {
				showRefreshing();
				return true;
			}
			// The header snaps shut at once, whereas Maxwin's XListView scrolls it back with an
			// animation.
			setVisiableHeight(0);
		}
		return false;
	}
}
