/*
 * Serializable id and name pair; only name has a getter.
 */
package com.welvivia.task.model;

import java.io.Serializable;

/**
 * 项目阶段
 */
public class ProjectStage implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long id;
	public String name;

	public String getName() {
		return name;
	}
}
