/*
 * One chat message kept in the local_chat table through afinal's annotations. It holds the chat
 * partner, the message type and content, remote picture paths, a local file path and two integer
 * state fields. The class has only getters and setters and does no work of its own.
 */
package com.welvivia.chat.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 单聊消息，保存在本地
 */
@Table(name = "local_chat")
public class Chat {

	/**
	 * Primary key for afinal; it is boxed, so it stays null until set.
	 */
	@Id
	private Long id;
	private long userId;
	/**
	 * A uuid string; ChatUUID keeps the same kind of value paired with a chatId.
	 */
	private String uuid;
	private long chatId;
	private String chatName;
	private String chatIconPath;
	private String chatPhoneNum;
	private String msgFrom;
	private String msgType;
	private String content;
	/**
	 * path and smallPath share their names with the fields of ChatForServer and SendPicBackBean,
	 * so values can be copied across field by field.
	 */
	private String path;
	private String smallPath;
	private String fileLocalPath;
	/**
	 * Boxed, so getCreateDate returns null until setCreateDate (which takes a primitive) is
	 * called.
	 */
	private Long createDate;
	/**
	 * type and updateState default to 0 until set.
	 */
	private int type;
	private int updateState;

	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public long getChatId() {
		return chatId;
	}
	public void setChatId(long chatId) {
		this.chatId = chatId;
	}
	public String getChatName() {
		return chatName;
	}
	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
	public String getChatIconPath() {
		return chatIconPath;
	}
	public void setChatIconPath(String chatIconPath) {
		this.chatIconPath = chatIconPath;
	}
	public String getChatPhoneNum() {
		return chatPhoneNum;
	}
	public void setChatPhoneNum(String chatPhoneNum) {
		this.chatPhoneNum = chatPhoneNum;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSmallPath() {
		return smallPath;
	}
	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}
	public String getFileLocalPath() {
		return fileLocalPath;
	}
	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}
	public Long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}
}
