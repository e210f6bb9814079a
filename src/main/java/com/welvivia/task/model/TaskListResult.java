/*
 * Task-list response: BaseInfo's error code plus a page of TaskBase, which TaskMyJoinedActivity
 * appends to its list.
 */
package com.welvivia.task.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class TaskListResult extends BaseInfo {

    private static final long serialVersionUID = 1L;
    public ArrayList<TaskBase> list;

    public ArrayList<TaskBase> getList() {
        return list;
    }

    public void setList(ArrayList<TaskBase> list) {
        this.list = list;
    }
}
