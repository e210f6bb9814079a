/*
 * Adapts a list of ProjectStage to select rows. Through ProjectSelectAdapter.selectRow, each row
 * shows the stage name, and a tap returns that stage under the key "projectStage" with RESULT_OK
 * and closes the list activity.
 */
package com.welvivia.task.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvivia.task.activity.ProjectStageListActivity;
import com.welvivia.task.model.ProjectStage;
import com.welvivia.todayTask.R;

import java.util.List;

/**
 * 项目阶段选择列表，点一行就把该阶段（"projectStage"）返回给新建任务页
 */
public class ProjectStageSelectAdapter extends ArrayAdapter<ProjectStage> {

	public ProjectStageSelectAdapter(ProjectStageListActivity activity, List<ProjectStage> projectStages) {
		super(activity, R.layout.adapter_select_list, R.id.select_name, projectStages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectStage projectStage = getItem(position);
		// ProjectStage is Serializable, so it can go into the result Intent.
		return ProjectSelectAdapter.selectRow(super.getView(position, convertView, parent),
				projectStage.getName(), "projectStage", projectStage);
	}
}
