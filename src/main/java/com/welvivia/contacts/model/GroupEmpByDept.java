/*
 * One department group in a contacts response: the department's id and name, a flag string saying
 * whether it is the user's own department, an employee count string, and the list of Emp entries.
 * The fields are public and also have getters and setters, so code can use either path and both
 * read and write the same state.
 */
package com.welvivia.contacts.model;

import com.welvivia.base.model.BaseInfo;
import com.welvivia.login.model.Emp;

import java.util.List;

public class GroupEmpByDept extends BaseInfo {

    private static final long serialVersionUID = 1L;
    public List<Emp> empVOs;
    public String id;// 部门id
    public String name;// 部门名字
    public String isMyDept;// 是否是自己的部门
    /**
     * The count is stored as received and nothing here recomputes it from empVOs, so it can differ
     * from empVOs.size().
     */
    public String empCount;// 员工总数

    public List<Emp> getEmpVOs() {
        return empVOs;
    }

    public void setEmpVOs(List<Emp> empVOs) {
        this.empVOs = empVOs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsMyDept() {
        return isMyDept;
    }

    public void setIsMyDept(String isMyDept) {
        this.isMyDept = isMyDept;
    }

    public String getEmpCount() {
        return empCount;
    }

    public void setEmpCount(String empCount) {
        this.empCount = empCount;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
