/*
 * Holds three pinyin output settings exposed through getters only; with no setters, every instance
 * keeps the defaults given in the field initializers.
 */
package com.welvivia.android.utils.pingyin4j.format;

/**
 * 拼音输出格式（pinyin4j的HanyuPinyinOutputFormat）：默认ü写作"u:"、小写、带声调数字。
 */
public class HanyuPinyinOutputFormat {

	private HanyuPinyinVCharType vCharType = HanyuPinyinVCharType.WITH_U_AND_COLON;
	private HanyuPinyinCaseType caseType = HanyuPinyinCaseType.LOWERCASE;
	private HanyuPinyinToneType toneType = HanyuPinyinToneType.WITH_TONE_NUMBER;

	public HanyuPinyinCaseType getCaseType() {
		return caseType;
	}

	public HanyuPinyinToneType getToneType() {
		return toneType;
	}

	public HanyuPinyinVCharType getVCharType() {
		return vCharType;
	}
}
