/*
 * Adapts a list of Dept to adapter_select_list rows. ProjectSelectAdapter.selectRow writes each
 * name and sets the click, which returns the Dept under the key "dept" with RESULT_OK and closes
 * the hosting activity.
 */
package com.welvivia.me.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvivia.me.activity.DeptListActivity;
import com.welvivia.me.model.Dept;
import com.welvivia.task.adapter.ProjectSelectAdapter;
import com.welvivia.todayTask.R;

import java.util.List;

/**
 * 部门选择列表，点一行就把该部门（"dept"）返回给请假页
 */
public class DeptSelectAdapter extends ArrayAdapter<Dept> {

	public DeptSelectAdapter(DeptListActivity activity, List<Dept> depts) {
		super(activity, R.layout.adapter_select_list, R.id.select_name, depts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dept dept = getItem(position);
		// super.getView inflates or recycles the row; selectRow then overwrites its text and binds
		// a fresh listener to this position's Dept.
		return ProjectSelectAdapter.selectRow(super.getView(position, convertView, parent), dept.getName(), "dept", dept);
	}
}
