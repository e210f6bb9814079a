/*
 * Response model that holds a list of department groups, each with its employees, on top of the
 * fields inherited from BaseInfo.
 */
package com.welvivia.contacts.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class ContactsResult extends BaseInfo {

    public ArrayList<GroupEmpByDept> getList() {
        return list;
    }

    public void setList(ArrayList<GroupEmpByDept> list) {
        this.list = list;
    }

    private static final long serialVersionUID = 1L;
    /**
     * 员工数据
     */
    public ArrayList<GroupEmpByDept> list;

}
