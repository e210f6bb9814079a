/*
 * A row of local_chat_uuid that pairs a chat partner's chatId with a uuid, for the user held in
 * myId.
 */
package com.welvivia.chat.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 单聊双方与单聊标示的对应
 */
@Table(name = "local_chat_uuid")
public class ChatUUID {

	@Id
	private Long id;
	/**
	 * Boxed, unlike the primitive chatId, so it stays null until setMyId is called.
	 */
	private Long myId;
	private long chatId;
	private String uuid;

	public void setMyId(Long myId) {
		this.myId = myId;
	}
	public long getChatId() {
		return chatId;
	}
	public void setChatId(long chatId) {
		this.chatId = chatId;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
