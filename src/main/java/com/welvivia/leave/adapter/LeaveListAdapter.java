/*
 * Binds each leave detail to a row showing the applicant's head image, hours, start–end time span,
 * creation date, status and leave type, and opens LeaveLookActivity for that leave when the row is
 * tapped. Rows are recycled through a ViewHolder kept in the view's tag. The holder also keeps the
 * status view's original layout colors, so a recycled row can go back to them. Status codes become
 * display labels through the static biMap, and three statuses also get a fixed color. The list is
 * held by reference; setmData swaps it and triggers a redraw.
 */
package com.welvivia.leave.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.leave.activity.LeaveLookActivity;
import com.welvivia.leave.model.LeaveDetail;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class LeaveListAdapter extends BaseAdapter {
	private List<LeaveDetail> mData = new ArrayList<LeaveDetail>();
	private LayoutInflater inflater;
	/**
	 * The span is built from formatMD and formatHM as "MM/dd HH:mm - MM/dd HH:mm", so the month
	 * and day are printed for both ends even on a one-day leave.
	 */
	private SimpleDateFormat formatMD = new SimpleDateFormat("MM/dd");
	private SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat formatdf = new SimpleDateFormat("yyyy-MM-dd"); 
	/**
	 * Maps a status code to its display label; it is static, shared by every instance and filled
	 * once. A code missing from the map gives null, which the status view shows as empty text.
	 */
	private static Map<String, String> biMap = new HashMap<String, String>();
	private Activity mActivity;
	public FinalBitmap finalBitmap;

	static {
		biMap.put("Return", "退回");
		biMap.put("Processing", "审批中");
		biMap.put("Cancel", "撤回");
		biMap.put("Completed", "完成");
		biMap.put("Draft", "草稿");
	
	}

	public LeaveListAdapter(Activity activity,List<LeaveDetail> mData) {
		inflater = LayoutInflater.from(activity);
		this.mActivity = activity;
		// Created per adapter and used in getView to load each applicant's head image into its
		// row.
		finalBitmap =  FinalBitmap.create(activity);
		this.mData = mData;
	}

	public List<LeaveDetail> getmData() {
		return mData;
	}

	/**
	 * Replaces the reference without copying, so later changes to the caller's list show up here
	 * after the next redraw.
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_leave_list, null);
			holder.commentEmpHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.commentEmpHeadImg);
			holder.leave_time = (TextView) convertView.findViewById(R.id.leave_time);
			holder.leave_time_section = (TextView) convertView.findViewById(R.id.leave_time_section);
			holder.leave_date = (TextView) convertView.findViewById(R.id.leave_date);
			holder.leave_status = (TextView) convertView.findViewById(R.id.leave_status);
			// Read once when the row is inflated, before any status color is applied, so it holds
			// the layout's default colors.
			holder.leave_status_colors = holder.leave_status.getTextColors();
			holder.leave_type = (TextView) convertView.findViewById(R.id.leave_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		finalBitmap.display(holder.commentEmpHeadImg, getItem(position).getLeave().getApplicant().getHeadImg());
		holder.leave_time.setText(getItem(position).getHours()+"小时");
		holder.leave_time_section.setText(formatMD.format(getItem(position).getStartDate())
				+" "+formatHM.format(getItem(position).getStartDate())+" - "
				+formatMD.format(getItem(position).getEndDate())+" "
				+formatHM.format(getItem(position).getEndDate()));
		holder.leave_date.setText(formatdf.format(getItem(position).getLeave().getCreateDate()));
		holder.leave_status.setText(biMap.get(getItem(position).getLeave().getStatus()));
		// Processing, Return and Completed set a text color here; other statuses keep the layout's color.
		if("Processing".equals(getItem(position).getLeave().getStatus())){
			holder.leave_status.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.blue));
		}else if("Return".equals(getItem(position).getLeave().getStatus())){
			holder.leave_status.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.red));
		}else if("Completed".equals(getItem(position).getLeave().getStatus())){
			holder.leave_status.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green));
		}else{
			// Restoring the saved colors matters because convertView may be a recycled row still
			// painted in a previous item's status color.
			holder.leave_status.setTextColor(holder.leave_status_colors);
		}
		holder.leave_type.setText(getItem(position).getLeaveType().getName());
		//查看请假
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // A new listener is set on every bind, so a recycled row opens the leave at its
				 // current position rather than the one it was first built for.
				 Intent i = new Intent();
				 // The id is sent as a string extra under the key leaveId.
				 i.putExtra("leaveId", getItem(position).getLeave().getId().toString());
				 i.setClass(mActivity, LeaveLookActivity.class);
				 mActivity.startActivity(i);
			}
		}); 
		
		return convertView;
	}

	class ViewHolder {
		RoundedCornerImageView commentEmpHeadImg;
		TextView leave_time;
		TextView leave_time_section;
		TextView leave_date;
		TextView leave_status;
		ColorStateList leave_status_colors;
		TextView leave_type;
		
	}
}
