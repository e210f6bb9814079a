/*
 * Plain holder for two strings, filled from a response and read through getters; SendPicBackResult
 * wraps it.
 */
package com.welvivia.chat.model;

/**
 * 图片上传后的原图和缩略图地址
 */
public class SendPicBackBean {

	public String path;
	public String smallPath;

	public String getPath() {
		return path;
	}
	public String getSmallPath() {
		return smallPath;
	}
}
