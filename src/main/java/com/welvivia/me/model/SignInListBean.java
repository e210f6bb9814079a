/*
 * Wraps a list of SignInBean records so a sign-in list response can be read into one object along
 * with BaseInfo's fields.
 */
package com.welvivia.me.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

//签到列表
public class SignInListBean extends BaseInfo{

    private static final long serialVersionUID = 1L;

    private ArrayList<SignInBean> list;

    public ArrayList<SignInBean> getList() {
        return list;
    }

    public void setList(ArrayList<SignInBean> list) {
        this.list = list;
    }
}
