// Stand-in for the SlideCutListView widget: a ListView whose rows are swiped sideways to remove them.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SlideCutListView extends ListView {
	private RemoveListener mRemoveListener;
	private final int mTouchSlop;
	private int mSlidePosition = INVALID_POSITION;
	private View mItemView;
	private float mDownX, mDownY;
	private boolean mSliding;

	public enum RemoveDirection {
		RIGHT, LEFT
	}

	public interface RemoveListener {
		void removeItem(RemoveDirection direction, int position);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		mRemoveListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
			mItemView = mSlidePosition == INVALID_POSITION ? null : getChildAt(mSlidePosition - getFirstVisiblePosition());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSlide(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mItemView == null || !(mSliding || isHorizontalSlide(ev)))
			return super.onTouchEvent(ev);
		float deltaX = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// 行随手指横向移动
			mSliding = true;
			mItemView.setTranslationX(deltaX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mItemView.setTranslationX(0);
			mSliding = false;
			// 滑过一半宽度则移除该行
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > getWidth() / 2 && mRemoveListener != null)
				mRemoveListener.removeItem(deltaX > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT, mSlidePosition);
			mItemView = null;
			break;
		}
		return true;
	}

	private boolean isHorizontalSlide(MotionEvent ev) {
		return Math.abs(ev.getX() - mDownX) > mTouchSlop && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY);
	}
}
