/*
 * Builds an initials string one character at a time from the pinyin lookup, using the default
 * output format.
 */
package com.welvivia.android.utils.pingyin4j;

import com.welvivia.android.utils.pingyin4j.format.HanyuPinyinOutputFormat;

public class PinyinHelper {

	/**
	 * 每个汉字取拼音首字母，其他字符原样保留，如"张三a"得"zsa"
	 */
	public static String getPinYinHead(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		StringBuilder head = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = HanyunPinyin.toHanyuPinyinStringArray(c, format);
			// Characters without a reading stay unchanged; when there are several readings, the
			// first one's initial is used.
			head.append(pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0 ? pinyin[0].charAt(0) : c);
		}
		return head.toString();
	}
}
