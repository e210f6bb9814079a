/*
 * Wraps a list of TaskBase objects in the public field content and has no behaviour.
 */
package com.welvivia.main.model;

import com.welvivia.task.model.TaskBase;

import java.util.ArrayList;

public class TaskListForGlobalSeach {

	public ArrayList<TaskBase> content;
}
