/*
 * Single null-or-empty check for strings; a whitespace-only string counts as non-empty.
 */
package com.welvivia.android.ui;

public class StringUtils {

	/**
	 * null或""返回true
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
