/*
 * Shows an image through its own Matrix. fitScreen scales the image to fit screen_W by screen_H
 * and centers it once the drawable and both sizes are known, and runs again whenever any of them
 * changes. onTouchEvent edits the same matrix: it translates while one finger drags and scales
 * about the finger midpoint while two fingers pinch. A touch that ends without any movement
 * finishes mActivity. mode and moved carry state between the events of one gesture.
 */
package com.welvivia.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可拖拽、双指缩放的ImageView：图片按屏幕大小居中显示，单击关闭所在Activity。
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Activity mActivity;
	/**
	 * Set by the caller; fitScreen waits until both are non-zero.
	 */
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float lastDistance;
	private int mode = NONE;
	/** 本次触摸是否拖动或缩放过，否则算单击 */
	private boolean moved;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitScreen();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitScreen();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitScreen();
	}

	private void fitScreen() {
		Drawable d = getDrawable();
		// Skips until the drawable and both sizes are known, and for drawables with no intrinsic
		// size.
		if (d == null || screen_W == 0 || screen_H == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// For example, a 1080x1920 screen and a 540x540 image give min(2, 3.56) = 2, a 1080x1080
		// result and a vertical offset of (1920 - 1080) / 2 = 420.
		float scale = Math.min((float) screen_W / d.getIntrinsicWidth(), (float) screen_H / d.getIntrinsicHeight());
		// setScale discards any earlier drag or zoom.
		matrix.setScale(scale, scale);
		matrix.postTranslate((screen_W - d.getIntrinsicWidth() * scale) / 2,
				(screen_H - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			moved = false;
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			mode = ZOOM;
			// A second finger counts as movement, so lifting afterwards does not close the
			// activity.
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - last.x, dy = event.getY() - last.y;
				// Once the drag passes the touch slop, every later move translates; jitter under
				// the slop still counts as a tap.
				if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					moved = true;
					matrix.postTranslate(dx, dy);
					// last is updated only when translating, so movement under the slop
					// accumulates and is applied in one step once the slop is crossed.
					last.set(event.getX(), event.getY());
				}
			} else if (mode == ZOOM && event.getPointerCount() > 1 && lastDistance > 0) {
				float distance = distance(event);
				// The scale is relative to the previous move, so factors compound; for example, a
				// spread from 200 to 220px gives 1.1.
				float scale = distance / lastDistance;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDistance = distance;
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one finger lifts, the remaining finger neither drags nor zooms until a new
			// touch begins.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			// A touch with no drag or second finger closes the activity.
			if (!moved && mActivity != null) {
				mActivity.finish();
			}
			mode = NONE;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
