/*
 * Describes a single sign-in record: when it happened, its type and label, its key, the employee
 * who signed in and the X and Y position, with getters and setters that only read and write each
 * private field.
 */
package com.welvivia.me.model;

import com.welvivia.base.model.BaseInfo;
import com.welvivia.login.model.Emp;

public class SignInBean extends BaseInfo{

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a long number, while the position coordinates below are kept as strings.
     */
    private long signInDate;//签到时间
    private String label;//:标签
    /**
     * A plain int; no type values are defined in this class.
     */
    private int signInType;
    private String siid;//  :签到主键
    private Emp emp; //:   签到员工信息
    private String locationX; //:  签到位置X坐标
    private String locationY; // : 签到位置Y坐标

    public long getSignInDate() {
        return signInDate;
    }

    public void setSignInDate(long signInDate) {
        this.signInDate = signInDate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSignInType() {
        return signInType;
    }

    public void setSignInType(int signInType) {
        this.signInType = signInType;
    }

    public String getSiid() {
        return siid;
    }

    public void setSiid(String siid) {
        this.siid = siid;
    }

    public Emp getEmp() {
        return emp;
    }

    public void setEmp(Emp emp) {
        this.emp = emp;
    }

    public String getLocationX() {
        return locationX;
    }

    public void setLocationX(String locationX) {
        this.locationX = locationX;
    }

    public String getLocationY() {
        return locationY;
    }

    public void setLocationY(String locationY) {
        this.locationY = locationY;
    }

}
