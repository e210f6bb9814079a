/*
 * Single-task response: one Task in object, beside BaseInfo's fields.
 */
package com.welvivia.task.model;

import com.welvivia.base.model.BaseInfo;

public class TaskResult extends BaseInfo {
    private static final long serialVersionUID = 1L;
    public Task object;
}
