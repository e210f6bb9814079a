/*
 * Extends BaseInfo with a list of Project entries, read through getList.
 */
package com.welvivia.task.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class ProjectResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<Project> list;

	public List<Project> getList() {
		return list;
	}
}
