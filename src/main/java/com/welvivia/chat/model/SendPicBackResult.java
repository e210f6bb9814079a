/*
 * BaseInfo response whose object field carries the SendPicBackBean with the two picture paths.
 */
package com.welvivia.chat.model;

import com.welvivia.base.model.BaseInfo;

public class SendPicBackResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public SendPicBackBean object;

	public SendPicBackBean getObject() {
		return object;
	}
}
