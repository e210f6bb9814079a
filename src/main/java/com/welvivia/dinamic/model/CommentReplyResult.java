/*
 * BaseInfo response whose payload is an untyped object.
 */
package com.welvivia.dinamic.model;

import com.welvivia.base.model.BaseInfo;

public class CommentReplyResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public Object object;
}
