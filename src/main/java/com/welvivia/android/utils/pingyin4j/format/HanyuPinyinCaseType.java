/*
 * Two constants compared by identity; only UPPERCASE changes the output, and any other value keeps
 * the table's case.
 */
package com.welvivia.android.utils.pingyin4j.format;

public class HanyuPinyinCaseType {

	public static final HanyuPinyinCaseType UPPERCASE = new HanyuPinyinCaseType();
	public static final HanyuPinyinCaseType LOWERCASE = new HanyuPinyinCaseType();
}
