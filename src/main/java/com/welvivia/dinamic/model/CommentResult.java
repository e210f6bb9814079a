/*
 * BaseInfo response that carries a list of Comment entries.
 */
package com.welvivia.dinamic.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class CommentResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<Comment> list;

	public List<Comment> getList() {
		return list;
	}
}
