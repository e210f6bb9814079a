/*
 * ArrayAdapter over LeaveType items that builds each row with the shared helper
 * ProjectSelectAdapter.selectRow.
 */
package com.welvivia.leave.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvivia.leave.activity.LeaveTypeListActivity;
import com.welvivia.leave.model.LeaveType;
import com.welvivia.task.adapter.ProjectSelectAdapter;
import com.welvivia.todayTask.R;

import java.util.List;

/**
 * 假期类型选择列表，点一行就把该类型（"leaveType"）返回给请假页
 */
public class LeaveTypeSelectAdapter extends ArrayAdapter<LeaveType> {

	public LeaveTypeSelectAdapter(LeaveTypeListActivity activity, List<LeaveType> leaveTypes) {
		super(activity, R.layout.adapter_select_list, R.id.select_name, leaveTypes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaveType leaveType = getItem(position);
		// super.getView inflates or reuses the row and fills select_name from the item's
		// toString(). selectRow then gets the row, the type's name, the result key and the item,
		// and the view it returns is shown.
		return ProjectSelectAdapter.selectRow(super.getView(position, convertView, parent),
				leaveType.getName(), "leaveType", leaveType);
	}
}
