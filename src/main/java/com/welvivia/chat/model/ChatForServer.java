/*
 * One chat message as the server returns it; the sender is held in the nested Creator, and the
 * public fields are read through plain getters.
 */
package com.welvivia.chat.model;

/**
 * 服务器返回的单聊消息
 */
public class ChatForServer {

	public Creator creator;
	public long createDate;
	public String msgType;
	public String content;
	public String path;
	public String smallPath;

	public Creator getCreator() {
		return creator;
	}
	public long getCreateDate() {
		return createDate;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getContent() {
		return content;
	}
	public String getPath() {
		return path;
	}
	public String getSmallPath() {
		return smallPath;
	}

	/**
	 * The sender; its id is a String, unlike the long chatId kept in Chat.
	 */
	public static class Creator {
		public String id;
		public String name;
		public String path;
		public String phoneNo;
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPath() {
			return path;
		}
		public String getPhoneNo() {
			return phoneNo;
		}
	}
}
