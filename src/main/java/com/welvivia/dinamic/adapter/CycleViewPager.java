/*
 * Fragment that holds a ViewPager of views built by the caller, with one indicator dot per post.
 * setData copies the views and posts, builds the dots and the adapter, and selects the first real
 * page. onPageSelected keeps currentPosition and the dot in step, and onPageScrollStateChanged
 * moves off an edge copy once scrolling stops. Auto-scroll runs through a Runnable on handler that
 * reposts itself. setData and setWheel use objects made in onCreateView, so they must run after
 * it, and setCycle must come before setData.
 */
package com.welvivia.dinamic.adapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 置顶动态的轮播：ViewPager加圆点指示。循环时views首尾各多一个（末项、首项的副本），
 * 停在副本上时跳回对应的真实页；轮播时每隔time毫秒翻一页
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<View> views = new ArrayList<View>();
	private List<Dinamic> infos = new ArrayList<Dinamic>();
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private int time = 5000;
	// 当前页在views中的位置
	private int currentPosition = 0;
	private CycleViewPagerHandler handler;

	/**
	 * Moves one page forward and reposts itself while isWheel is true and the Fragment is
	 * attached; clearing the flag or detaching ends the chain. With three posts in cycle mode, it
	 * goes from page 3 to page 4, the copy of the first item, which onPageSelected maps back to 1.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isWheel && getActivity() != null) {
				viewPager.setCurrentItem(currentPosition + 1, true);
				handler.postDelayed(runnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	/**
	 * 循环时views比list多两个（首尾副本），setCycle须先调用
	 */
	public void setData(List<View> views, List<Dinamic> list, ImageCycleViewListener listener) {
		// Copies both lists, so later changes to the caller's lists do not reach the pager.
		this.views = new ArrayList<View>(views);
		this.infos = new ArrayList<Dinamic>(list);
		mImageCycleViewListener = listener;
		// 每条动态一个圆点
		indicatorLayout.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			indicatorLayout.addView(LayoutInflater.from(getActivity()).inflate(
					R.layout.view_cycle_viewpager_indicator, indicatorLayout, false));
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// In cycle mode page 0 is the copy of the last item, so the first real page is 1.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(0);
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			((ImageView) indicatorLayout.getChildAt(i)).setImageResource(i == selected ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
		}
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing any pending run first stops repeated calls from stacking several chains.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		// Read only when the runnable is next posted; a run already pending keeps its old delay.
		this.time = time;
	}

	/**
	 * 圆点默认在右下角，改为底部居中
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		// Index of the last page, which in cycle mode is the copy of the first item.
		int max = views.size() - 1;
		currentPosition = position;
		if (isCycle) {
			// Example with three posts (five views, max 4): page 0 maps to 3 with dot 2, page 4
			// maps to 1 with dot 0, and page 2 stays 2 with dot 1.
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 滑动停在首尾副本上时，无动画跳到对应的真实页
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != currentPosition) {
			viewPager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending run so it cannot fire after the Fragment is destroyed.
		handler.removeCallbacks(runnable);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Views are reused from the list, so each instantiate replaces the click listener
			// instead of adding another.
			View view = views.get(position);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 首尾副本对应末项、首项
					int n = infos.size();
					// With three posts, page 0 gives item 2 and page 4 gives item 0; adding n
					// keeps the index from going negative on page 0.
					mImageCycleViewListener.onImageClick(infos.get(isCycle ? (position - 1 + n) % n : position),
							position, v);
				}
			});
			container.addView(view);
			return view;
		}
	}

	public interface ImageCycleViewListener {
		void onImageClick(Dinamic info, int postion, View imageView);
	}
}
