// Stand-in for RongCloud's Conversation: only the conversation type the app sends with.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE
	}
}
