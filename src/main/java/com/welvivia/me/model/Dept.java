/*
 * Serializable id and name pair, so it can travel in an Intent extra.
 */
package com.welvivia.me.model;

import java.io.Serializable;

/**
 * 部门
 */
public class Dept implements Serializable {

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
