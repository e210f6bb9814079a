/*
 * Adapts the hosting DailyLineActivity's mListDatas into a timeline, one row per day entry.
 * getView reads the entry for a position, shows its report date formatted with
 * TimeUtils.DATE_FORMAT_E and fills the row with one sub-row per daily task through
 * initDailyDetailView. The list is read straight from the activity on every call, so the activity
 * must change mListDatas and then notify the adapter for changes to appear.
 */
package com.welvivia.me.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.android.utils.TimeUtils;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.daily.model.DailyLineDetail;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.me.activity.DailyLineActivity;
import com.welvivia.todayTask.R;

import java.util.Date;

/**
 * 日报时间线Adapter
 */
public class DailyLineAdapter extends BaseAdapter {

	/**
	 * Both the data list and the context for inflating views and starting screens come from this
	 * activity.
	 */
	DailyLineActivity mActivity ;
	
	public DailyLineAdapter(DailyLineActivity activity){
		mActivity = activity ;
	}
	
	@Override
	public int getCount() {
		return mActivity.mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = new ViewHolder();
		final DailyLineDetail data = mActivity.mListDatas.get(position);
		// A new row is inflated on each call, so its task container starts empty and sub-rows from
		// an earlier position cannot pile up in it.
		convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_dailyline, null);
		mViewHolder.mDailyLL=(LinearLayout) convertView.findViewById(R.id.daily_detail_ll);
		mViewHolder.mArrow=(ImageView) convertView.findViewById(R.id.dailyline_arrow);
		mViewHolder.time = (TextView) convertView.findViewById(R.id.time);

		initDailyDetailView(mViewHolder.mDailyLL, position, data);

		// reportDate holds a millisecond timestamp as a string; a non-numeric value makes
		// parseLong throw NumberFormatException.
		mViewHolder.time.setText(TimeUtils.DATE_FORMAT_E.format(new Date(Long.parseLong(data.getReportDate()))));
		// Only the top row, position 0, shows the arrow; every later row hides it.
		if(position!=0){
			mViewHolder.mArrow.setVisibility(View.GONE);
		}else{
			mViewHolder.mArrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	class ViewHolder {
		LinearLayout mDailyLL;
		TextView time;
		ImageView mArrow;
	}
	private void initDailyDetailView(LinearLayout parentLL, int position, DailyLineDetail data) {

		// Adds one inflated sub-row per task in list order; an empty task list leaves the row
		// showing just its date.
		for (int i = 0; i < data.getDailyTasks().size(); i++) {
			View convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_dailyline_detail, null);
			// The first task hides its divider so lines fall only between tasks, e.g. three tasks
			// show two lines.
			if(i==0){
				convertView.findViewById(R.id.dailylinedetail_line).setVisibility(View.GONE);
			}
			final DailyReport daily = (DailyReport) data.getDailyTasks().get(i);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens this task's report in DailyDetailActivity marked as the user's own
					// submission rather than one submitted to them.
					intent.putExtra("daily", daily);
					intent.putExtra("isSubmitTome", false);
					intent.putExtra("isMySubmit", true);
					intent.setClass(mActivity, DailyDetailActivity.class);
					mActivity.startActivity(intent);
				}
			});
			TextView taskName = (TextView) convertView.findViewById(R.id.dailylinedetail_taskname);
			TextView projectName = (TextView) convertView.findViewById(R.id.dailylinedetail_projectname);
			TextView projectManager = (TextView) convertView.findViewById(R.id.dailylinedetail_pm);
			TextView costTime = (TextView) convertView.findViewById(R.id.dailylinedetail_time);

			taskName.setText(daily.getTaskName());
			projectName.setText("项目：" + daily.getWorkProject().getName());
			projectManager.setText("项目经理：" + daily.getProjectManager().getName());
			costTime.setText(daily.getConfirmCostTime() + "小时");
			parentLL.addView(convertView);
		}

	}
}
