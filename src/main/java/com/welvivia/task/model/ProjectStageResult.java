/*
 * Response model pairing BaseInfo's error fields with a list of ProjectStage, filled by JSON
 * parsing.
 */
package com.welvivia.task.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class ProjectStageResult extends BaseInfo {

    private static final long serialVersionUID = 1L;
    public ArrayList<ProjectStage> list;

    public ArrayList<ProjectStage> getList() {
        return list;
    }

    public void setList(ArrayList<ProjectStage> list) {
        this.list = list;
    }

}
