// Stand-in for an XListView-style ExpandableListView: the same pull-to-refresh header, no footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class XExpandableListView extends ExpandableListView {
	private final XListViewHeader mHeaderView;
	private XListView.IXListViewListener mListViewListener;

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);
	}

	public void setXListViewListener(XListView.IXListViewListener l) {
		mListViewListener = l;
	}

	/** 只显示刷新状态，不回调onRefresh */
	public void showFresh() {
		mHeaderView.showRefreshing();
	}

	public void stopRefresh() {
		mHeaderView.stopRefresh();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView.onTouch(this, ev) && mListViewListener != null)
			mListViewListener.onRefresh();
		return super.dispatchTouchEvent(ev);
	}
}
