/*
 * Row type for the local_message table through afinal's @Table and @Id, holding one conversation
 * entry. It stores sender and type labels, task, chat and uuid references, a subject, an icon, the
 * latest content and its author, the last topic, timestamps and an unread count. All state sits in
 * private fields; userName and msgType have only setters, id has only a getter, and the rest have
 * both.
 */
package com.welvivia.task.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 消息列表中的一条会话，保存在本地
 */
@Table(name = "local_message")
public class InstantMessage {

	/**
	 * Primary key; null until the row is saved.
	 */
	@Id
	private Long id;
	private String userName;
	private String msgFrom;
	private String msgType;
	private Long taskId;
	private String uuid;
	private Long chatId;
	private String phoneNum;
	private String subject;
	private String iconPath;
	private String content;
	private String messageAutherName;
	private Long lastTopicId;
	/**
	 * Stored next to lastTopicId through separate setters, so the two are not kept in step
	 * automatically.
	 */
	private Topic lastTopic;
	/**
	 * Boxed Long, but the setter takes a primitive long: the getter returns null until the first
	 * set, and the setter can never set it back to null.
	 */
	private Long lastUpdate;
	/**
	 * Like lastUpdate, null until set, and the long setter cannot clear it.
	 */
	private Long topDate;
	/**
	 * Primitive, so 0 when never set.
	 */
	private int unReadCount;

	public Long getId() {
		return id;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMsgFrom() {
		return msgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public Long getChatId() {
		return chatId;
	}
	public void setChatId(Long chatId) {
		this.chatId = chatId;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMessageAutherName() {
		return messageAutherName;
	}
	public void setMessageAutherName(String messageAutherName) {
		this.messageAutherName = messageAutherName;
	}
	public Long getLastTopicId() {
		return lastTopicId;
	}
	public void setLastTopicId(Long lastTopicId) {
		this.lastTopicId = lastTopicId;
	}
	public Topic getLastTopic() {
		return lastTopic;
	}
	public void setLastTopic(Topic lastTopic) {
		this.lastTopic = lastTopic;
	}
	public Long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public Long getTopDate() {
		return topDate;
	}
	public void setTopDate(long topDate) {
		this.topDate = topDate;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
