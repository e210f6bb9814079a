/*
 * Lists the approval log of a leave, one row per entry with its time, the submitter's name, an
 * action label and an optional comment. Rows reuse a ViewHolder stored in the view's tag, and
 * action codes become display labels through the static biMap. The list is held by reference;
 * setLogs swaps it and redraws.
 */
package com.welvivia.leave.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivia.leave.model.LeaveLog;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveLogAdapter extends BaseAdapter {
	private List<LeaveLog> logs = new ArrayList<LeaveLog>();
	private LayoutInflater inflater;
	/**
	 * Full timestamps down to the second, in the pattern "yyyy-MM-dd HH:mm:ss".
	 */
	private SimpleDateFormat formatdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	/**
	 * Maps an action code to its label; shared by all instances and filled once. A code not in the
	 * map gives null, which shows as empty text.
	 */
	private static Map<String , String> biMap = new HashMap<String, String>();
	static{
		biMap.put("Submit", "提交");
		biMap.put("ReSubmit", "重新提交");
		biMap.put("Pass", "通过");
		biMap.put("Return", "退回");
		biMap.put("Reject", "拒绝");
		biMap.put("Pending", "待审批");
		biMap.put("Draft", "草稿");
		biMap.put("Processing", "流程中");
	
	}
	public LeaveLogAdapter(Activity act,List<LeaveLog> logs){
	  inflater = LayoutInflater.from(act);
	  this.logs = logs;
	}
	public List<LeaveLog> getLogs() {
		return logs;
	}
	public void setLogs(List<LeaveLog> logs) {
		this.logs = logs;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public LeaveLog getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_leave_log_list, null);
			holder.log_time = (TextView) convertView.findViewById(R.id.log_time);
			holder.log_name = (TextView) convertView.findViewById(R.id.log_name);
			holder.log_status = (TextView) convertView.findViewById(R.id.log_status);
			holder.log_comment = (TextView) convertView.findViewById(R.id.log_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.log_time.setText(formatdf.format(getItem(position).getCreateDate()));
		holder.log_name.setText(getItem(position).getSubmit().getName());
		holder.log_status.setText(biMap.get(getItem(position).getStatus()));
		// A null or empty comment hides the view with GONE, so it takes no space. The VISIBLE
		// branch has to reset it, since a recycled row may have been hidden for an earlier entry.
		if(getItem(position).getLogContent() != null && !"".equals(getItem(position).getLogContent())){
			holder.log_comment.setVisibility(View.VISIBLE);
			holder.log_comment.setText(getItem(position).getLogContent());
		} else{
			holder.log_comment.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView log_time;
		TextView log_name;
		TextView log_status;
		TextView log_comment;
		
	}
}
