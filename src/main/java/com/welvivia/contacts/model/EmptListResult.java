/*
 * Response model for the contacts list: a flat list of Emp records, set and read through its
 * accessors, on top of the fields BaseInfo supplies.
 */
package com.welvivia.contacts.model;

import com.welvivia.base.model.BaseInfo;
import com.welvivia.login.model.Emp;

import java.util.ArrayList;

/**
 * 通讯录列表
 */
public class EmptListResult extends BaseInfo {
    private static final long serialVersionUID = 2171338297641137147L;
    /**
     * 员工数据
     */
    private ArrayList<Emp> list;

    public ArrayList<Emp> getList() {
        return list;
    }

    public void setList(ArrayList<Emp> list) {
        this.list = list;
    }


}
