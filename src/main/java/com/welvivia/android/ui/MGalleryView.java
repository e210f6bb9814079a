/*
 * Gallery whose adapter serves one full-size ImageView per drawable resource id, and which turns
 * any fling into a single page step.
 */
package com.welvivia.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 引导页画廊：每页一张全屏图片，一次滑动只翻一页。
 */
public class MGalleryView extends Gallery {

	public MGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * images holds drawable resource ids; the adapter keeps a reference to this array rather than
	 * a copy.
	 */
	public void setSelfAdapter(final Context context, final int[] images) {
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public Object getItem(int position) {
				return images[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled ImageView when one is offered, else creates one.
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
				image.setImageResource(images[position]);
				// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				return image;
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Replaces the fling with one D-pad step, so the gallery moves one item; a positive
		// velocityX, with the finger moving right, goes to the previous page.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
