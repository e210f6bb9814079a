/*
 * Carries one notification type with its id, display name and an enable flag, all kept as strings;
 * the getters and setters only read and write the public fields.
 */
package com.welvivia.me.model;

import com.welvivia.base.model.BaseInfo;

public class Notification extends BaseInfo{
	private static final long serialVersionUID = 1L;
	
	public String enable;
	public String notificationTypeId;
	public String notificationTypeName;
	
	public String getEnable() {
		return enable;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
	public String getNotificationTypeId() {
		return notificationTypeId;
	}
	public void setNotificationTypeId(String notificationTypeId) {
		this.notificationTypeId = notificationTypeId;
	}
	public String getNotificationTypeName() {
		return notificationTypeName;
	}
	public void setNotificationTypeName(String notificationTypeName) {
		this.notificationTypeName = notificationTypeName;
	}
}
