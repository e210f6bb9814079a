/*
 * Topic response with a list field and a single-object field, beside BaseInfo's fields.
 */
package com.welvivia.task.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class TopicResult extends BaseInfo {
    private static final long serialVersionUID = 1L;
    public ArrayList<Topic> list;
    public Topic object;
}
