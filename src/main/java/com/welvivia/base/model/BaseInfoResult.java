/*
 * Response carrying a single Integer payload, null until set.
 */
package com.welvivia.base.model;

/**
 * 返回结果为一个数字（如新建任务的id）
 */
public class BaseInfoResult extends BaseInfo {
	private static final long serialVersionUID = 1L;

	public Integer object;

	public Integer getObject() {
		return object;
	}
}
