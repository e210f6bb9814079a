/*
 * Draws a vertical strip of 27 index labels, "#" then A to Z, each in an equal slice of the view's
 * height, and maps touches to the slice under the finger. selectIndex links the two paths:
 * onTouchEvent sets it and calls invalidate, and onDraw shades the strip and highlights that label
 * while it is not -1.
 */
package com.welvivia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人右侧的字母索引条："#"（常用联系人）和A-Z，触摸或滑动时回调所选字母，抬起时回调onTouchAssortUP。
 */
public class AssortView extends View {

	private static final String[] ASSORT = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener onTouch;
	/** 当前触摸的字母下标，-1为未触摸 */
	private int selectIndex = -1;

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String str);

		void onTouchAssortUP();
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selectIndex != -1) {
			canvas.drawColor(Color.argb(40, 0, 0, 0));
		}
		// Each label gets height / 27; the text size is the smaller of 80% of that slot and 14sp.
		float itemHeight = getHeight() / (float) ASSORT.length;
		paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setColor(i == selectIndex ? Color.rgb(30, 130, 255) : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(ASSORT[i])) / 2;
			// ascent is negative, so (slot - ascent - descent) / 2 puts the text's vertical middle
			// at the slot's middle.
			float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(ASSORT[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot; for example, with height 540 and y 100, 100 / 540 * 27 truncates to 5,
		// which is "E". Indexes past the ends are filtered out below.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The callback fires only when the finger enters a different slot, so moving within
			// one letter does not repeat it.
			if (index >= 0 && index < ASSORT.length && index != selectIndex) {
				selectIndex = index;
				invalidate();
				if (onTouch != null) {
					onTouch.onTouchAssortListener(ASSORT[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			invalidate();
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this view after DOWN.
		return true;
	}
}
