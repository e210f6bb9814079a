/*
 * Adapts a list of Project to select rows and holds selectRow, the row helper also used by
 * DeptSelectAdapter and ProjectStageSelectAdapter. getView lets ArrayAdapter inflate or recycle
 * the row. selectRow then writes the name and sets a click that returns the item under a key with
 * RESULT_OK and finishes the hosting activity.
 */
package com.welvivia.task.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivia.task.activity.ProjectListActivity;
import com.welvivia.task.model.Project;
import com.welvivia.todayTask.R;

import java.io.Serializable;
import java.util.List;

/**
 * 项目选择列表，点一行就把该项目（"project"）返回给新建任务页。列表由页面持有，翻页后刷新即可
 */
public class ProjectSelectAdapter extends ArrayAdapter<Project> {

	public ProjectSelectAdapter(ProjectListActivity activity, List<Project> projects) {
		super(activity, R.layout.adapter_select_list, R.id.select_name, projects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Project project = getItem(position);
		// Project is Serializable, which selectRow needs to put it into the result Intent.
		return selectRow(super.getView(position, convertView, parent), project.getName(), "project", project);
	}

	/**
	 * 选择列表的一行：显示名称，点击后把选中项以key带回上一页并关闭选择页
	 */
	public static View selectRow(View row, String name, final String key, final Serializable item) {
		((TextView) row.findViewById(R.id.select_name)).setText(name);
		// Each getView call sets a new listener that replaces the one from the row's earlier
		// position, so a recycled row returns its current item.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's context must be the Activity; rows are inflated with the activity
				// passed to the constructors here.
				Activity activity = (Activity) v.getContext();
				activity.setResult(Activity.RESULT_OK, new Intent().putExtra(key, item));
				activity.finish();
			}
		});
		return row;
	}
}
