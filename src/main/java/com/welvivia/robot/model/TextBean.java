/*
 * Serializable holder of three public strings: code, text and url.
 */
package com.welvivia.robot.model;

import java.io.Serializable;

/**
 * 机器人回复
 */
public class TextBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String code;
	public String text;
	public String url;
}
