/*
 * Base of the response models here; subclasses add their payload field next to errorCode.
 */
package com.welvivia.base.model;

import java.io.Serializable;

/**
 * 接口返回的公共部分：errorCode为null表示成功
 */
public class BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String errorCode;

	public String getErrorCode() {
		return errorCode;
	}
}
