/*
 * Shows the user's points history in a paged pull-to-refresh list, with a points summary text and
 * a "beat X% of people" line. getData requests page mPage; on success it appends the items,
 * advances mPage, refreshes the list and then calls defeat, so the percentage is fetched again
 * after each successful page. onRefresh resets to page 1 and empties the list before fetching,
 * while onLoadMore fetches the next page. The rules area opens the points-rules web page, and the
 * top-right button opens PointRankingActivity.
 */
package com.welvivia.point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.PointAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.me.activity.AgreenmentActivity;
import com.welvivia.point.adapter.MyPointAdapter;
import com.welvivia.point.model.Point;
import com.welvivia.point.model.PointResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MyPointActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView listview;
	MyPointAdapter mAdapter;

	private RelativeLayout rule_relativeLayout;
	/**
	 * Given to MyPointAdapter; getData appends to it and onRefresh clears it, each followed by an
	 * adapter redraw.
	 */
	public List<Point> mListData = new ArrayList<Point>();

	/**
	 * Next page to request, starting at 1; it only advances after a page loads without error.
	 */
	public int mPage = 1;
	LoadingDialog mLoadDialog;
	private TextView point_info;
	private TextView win_TextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_point);

		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.mypoint);
		listview = (XListView) findViewById(R.id.points);
		mAdapter = new MyPointAdapter(MyPointActivity.this, mListData);
		listview.setAdapter(mAdapter);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		mLoadDialog = new LoadingDialog(mContext);
		point_info = (TextView) findViewById(R.id.point_info);
		win_TextView = (TextView) findViewById(R.id.win_TextView);
		rule_relativeLayout = (RelativeLayout) findViewById(R.id.rule_relativeLayout);
		setAddBtnVisiable();
		// The top-right button becomes the ranking entry, handled in onClick.
		mAddBtn.setImageResource(R.drawable.phb);
		setViewListener(this, mAddBtn, rule_relativeLayout);

		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		listview.showFresh();
		getData();
	}

	public void getData() {
		mLoadDialog.showDialog("数据加载中...");
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", String.valueOf(mPage));
		new PointAPI().myPointList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String response) {
				try {
					PointResult pointResult = JSON.parseObject(response, PointResult.class);
					// A null errorCode means success; "Error" adds a toast, and any other code
					// only stops the indicators.
					if (pointResult.getErrorCode() == null) {
						point_info.setText(pointResult.getObject());
						mPage++;
						mListData.addAll(pointResult.getList());
						refeshList();
						// A page with fewer than 5 items is taken as the last one; this check
						// follows refeshList, which turns load-more back on every time.
						if (pointResult.getList().size() < 5) {
							listview.setPullLoadEnable(false);
						}
						defeat();
					} else if ("Error".equals(pointResult.getErrorCode())) {
						stopLoading();
						showToast("服务器异常，请稍后再试！");
					} else {
						stopLoading();
					}
				} catch (Exception e) {
					showToast("网络异常，请稍后再试！");
					stopLoading();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String response) {
				stopLoading();
			}
		}));
	}

	/**
	 * Fetches the percentage of users beaten; errors and failures leave the text unchanged.
	 */
	public void defeat() {
		new PointAPI().defeat(new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String response) {
				try {
					PointResult pointResult = JSON.parseObject(response, PointResult.class);
					if (pointResult.getErrorCode() == null) {
						if (pointResult.getObject() != null) {
							// 放大百分比数字及 "%"
							SpannableString wordtoSpan = new SpannableString("战胜了" + pointResult.getObject() + "%的人");
							// The span runs from index 3, just after 战胜了, to the end of the number
							// plus "%"; for "85" the text is 战胜了85%的人 and indices 3 to 6 cover
							// "85%", drawn at 60 px.
							wordtoSpan.setSpan(new AbsoluteSizeSpan(60), 3, 3 + pointResult.getObject().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							win_TextView.setText(wordtoSpan);
						}
					} else if ("Error".equals(pointResult.getErrorCode())) {
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(Throwable throwable, String response) {
			}

		}));
	}

	@Override
	public void onRefresh() {
		// The list is emptied and redrawn before the reload, so old rows vanish even if the
		// request fails.
		mPage = 1;
		mListData.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Ends the refresh, load-more and loading dialog after a failed page, leaving the list as it is.
	 */
	private void stopLoading() {
		listview.stopRefresh();
		listview.stopLoadMore();
		mLoadDialog.dismiss();
	}

	/**
	 * Load-more is turned on here every time; getData turns it off afterwards when a page is
	 * short.
	 */
	protected void refeshList() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setPullLoadEnable(true);
		mAdapter.notifyDataSetChanged();
		mLoadDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.rule_relativeLayout:
			String url = BaseUrls.INTEGRAL_RULES;
			i.setClass(mContext, AgreenmentActivity.class);
			i.putExtra("title", getString(R.string.point_rule));
			i.putExtra("url", url);
			startActivity(i);
			break;

		case R.id.add:
			i.setClass(mContext, PointRankingActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
