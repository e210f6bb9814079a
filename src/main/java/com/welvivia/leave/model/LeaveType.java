/*
 * Serializable leave type; name is the text the selection list shows.
 */
package com.welvivia.leave.model;

import java.io.Serializable;

/**
 * 假期类型
 */
public class LeaveType implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long id;
	public String name;

	public String getName() {
		return name;
	}
}
