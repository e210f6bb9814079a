/*
 * Response wrapper parsed from JSON; its object field holds the logged-in Emp.
 */
package com.welvivia.login.model;

import com.welvivia.base.model.BaseInfo;

/**
 * 登录人员信息
 * 
 */
public class EmpResult extends BaseInfo {
    private static final long serialVersionUID = 1L;

	public Emp object;

	public Emp getObject() {
		return object;
	}

	public void setObject(Emp object) {
		this.object = object;
	}
}
