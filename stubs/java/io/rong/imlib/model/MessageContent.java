// Stand-in for RongCloud's MessageContent: the body of an IM message with its JSON extra.
package io.rong.imlib.model;

public abstract class MessageContent {
	private String extra;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
