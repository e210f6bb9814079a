/*
 * Serializable id and name pair, so selectRow can place it in an Intent extra.
 */
package com.welvivia.task.model;

import java.io.Serializable;

/**
 * 项目
 */
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long id;
	public String name;

	public Long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
