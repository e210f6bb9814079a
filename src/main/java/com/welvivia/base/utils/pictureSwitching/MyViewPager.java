/*
 * ViewPager whose intercept step swallows IllegalArgumentException.
 */
package com.welvivia.base.utils.pictureSwitching;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片切换用的ViewPager。PhotoView双指缩放时ViewPager拦截事件会抛出越界异常，这里忽略该异常
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// False leaves the event with the child view, so the pager does not take over that
			// gesture.
			return false;
		}
	}
}
