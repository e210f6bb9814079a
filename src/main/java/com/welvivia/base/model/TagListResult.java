/*
 * Response whose payload is a list of Tag beans, null until set.
 */
package com.welvivia.base.model;

import java.util.List;

/**
 * 标签列表
 */
public class TagListResult extends BaseInfo {
	private static final long serialVersionUID = 1L;

	public List<Tag> list;
}
