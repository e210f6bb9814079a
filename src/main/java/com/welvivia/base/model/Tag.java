/*
 * Serializable bean with a tag's id and name; both start null and change only through the setters.
 */
package com.welvivia.base.model;

import java.io.Serializable;

/**
 * 任务标签
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
