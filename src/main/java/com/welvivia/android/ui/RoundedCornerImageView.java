/*
 * ImageView that clips its onDraw output, the image, to a rounded rectangle of the view's full
 * bounds with a 5dp corner radius. The background is drawn before onDraw, so it is not clipped.
 */
package com.welvivia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView（头像）。
 */
public class RoundedCornerImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 5dp in pixels, for example 15px at density 3; recomputed on each draw.
		float radius = 5 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
