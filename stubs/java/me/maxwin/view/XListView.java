// Stand-in for Maxwin's XListView: a ListView with a pull-to-refresh header and a "load more" footer, built in code.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private final XListViewHeader mHeaderView;
	private final LinearLayout mFooterView;
	private final TextView mFooterHint;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullLoad, mPullLoading, mIsFooterReady;
	private float mDownY;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);
		// 底部“查看更多”，点击或上拉加载更多
		mFooterView = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeaderView.refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
		stopLoadMore();
	}

	/** 只显示刷新状态，不回调onRefresh */
	public void showFresh() {
		mHeaderView.showRefreshing();
	}

	public void stopRefresh() {
		mHeaderView.stopRefresh();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getRawY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getLastVisiblePosition() == getCount() - 1
				&& mDownY - ev.getRawY() > mFooterHint.getHeight())
			startLoadMore();
		if (mHeaderView.onTouch(this, ev) && mListViewListener != null)
			mListViewListener.onRefresh();
		return super.dispatchTouchEvent(ev);
	}
}
