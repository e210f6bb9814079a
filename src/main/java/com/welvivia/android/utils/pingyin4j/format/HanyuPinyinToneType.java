/*
 * Identity-compared constants for tones; only WITHOUT_TONE changes the text, stripping the digits
 * 1 to 5.
 */
package com.welvivia.android.utils.pingyin4j.format;

public class HanyuPinyinToneType {

	public static final HanyuPinyinToneType WITH_TONE_NUMBER = new HanyuPinyinToneType();
	public static final HanyuPinyinToneType WITHOUT_TONE = new HanyuPinyinToneType();
}
