/*
 * Identity-compared constants for the u-umlaut: keep the table's "u:", replace it with "v", or
 * replace it with the character ü (U+00FC).
 */
package com.welvivia.android.utils.pingyin4j.format;

public class HanyuPinyinVCharType {

	public static final HanyuPinyinVCharType WITH_U_AND_COLON = new HanyuPinyinVCharType();
	public static final HanyuPinyinVCharType WITH_V = new HanyuPinyinVCharType();
	public static final HanyuPinyinVCharType WITH_U_UNICODE = new HanyuPinyinVCharType();
}
