/*
 * Shows the detail lines of one leave request, one row per line with its hours, leave type,
 * start–end span and reason. Rows reuse a ViewHolder stored in the view's tag. The list is held by
 * reference, and setmData replaces it and triggers a redraw.
 */
package com.welvivia.leave.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivia.leave.model.LeaveDetail;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaveLookDetailListAdapter extends BaseAdapter {
	private List<LeaveDetail> mData = new ArrayList<LeaveDetail>();
	private LayoutInflater inflater;
	/**
	 * Month and day with unit characters, so a span reads "MM月dd日 HH:mm - MM月dd日 HH:mm".
	 */
	private SimpleDateFormat formatMD = new SimpleDateFormat("MM月dd日");
	private SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");

	public LeaveLookDetailListAdapter(Activity activity,List<LeaveDetail> mData) {
		inflater = LayoutInflater.from(activity);
		this.mData = mData;
	}

	public List<LeaveDetail> getmData() {
		return mData;
	}

	public void setmData(List<LeaveDetail> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public LeaveDetail getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_leave_look_list, null);
			holder.leave_time = (TextView) convertView.findViewById(R.id.leave_time);
			holder.leave_time_section = (TextView) convertView.findViewById(R.id.leave_time_section);
			holder.leave_reason = (TextView) convertView.findViewById(R.id.leave_reason);
			holder.leave_type = (TextView) convertView.findViewById(R.id.leave_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null hours value would print as "null" before the unit in string concatenation, so it
		// is shown as zero instead.
		holder.leave_time.setText(getItem(position).getHours() == null ? "0小时" : getItem(position).getHours()+"小时");
		holder.leave_type.setText(getItem(position).getLeaveType().getName());
		// Both formatters are applied to each end, giving the date and the time of the start and
		// of the end.
		holder.leave_time_section.setText(formatMD.format(getItem(position).getStartDate())
				+" "+formatHM.format(getItem(position).getStartDate())+" - "
				+formatMD.format(getItem(position).getEndDate())+" "
				+formatHM.format(getItem(position).getEndDate()));
		holder.leave_reason.setText(getItem(position).getReason());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}); 
		
		return convertView;
	}

	class ViewHolder {
		TextView leave_time;
		TextView leave_time_section;
		TextView leave_reason;
		TextView leave_type;
		
	}
}
