// Stand-in for RongCloud's Message: an incoming IM message.
package io.rong.imlib.model;

public class Message {
	private final MessageContent content;

	public Message(MessageContent content) {
		this.content = content;
	}

	public MessageContent getContent() {
		return content;
	}
}
