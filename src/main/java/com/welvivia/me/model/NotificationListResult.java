/*
 * Extends BaseInfo with an errorInfo string and a list of Notification, both public fields without
 * accessors.
 */
package com.welvivia.me.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class NotificationListResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public String errorInfo;
	public List<Notification> list;
}
