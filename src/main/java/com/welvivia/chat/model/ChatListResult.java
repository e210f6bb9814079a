/*
 * BaseInfo response that carries a list of ChatForServer messages.
 */
package com.welvivia.chat.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class ChatListResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<ChatForServer> list;

	public List<ChatForServer> getList() {
		return list;
	}
}
