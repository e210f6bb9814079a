/*
 * Subclass of the photoview library's PhotoView that routes setOnClickListener to the library's
 * view-tap listener. The click listener then gets the view, and the tap coordinates are dropped.
 */
package com.welvivia.android.ui.scaleImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可双指缩放的ImageView（photoview库的PhotoView）。缩放手势会吃掉点击事件，所以单击监听改由单击图片区域触发。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// A null listener clears the tap listener instead of wrapping null.
		setOnViewTapListener(l == null ? null : new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				l.onClick(view);
			}
		});
	}
}
