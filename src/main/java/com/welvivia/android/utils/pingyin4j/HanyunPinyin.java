/*
 * Converts Chinese characters to Hanyu Pinyin using a properties table loaded from a classpath
 * resource in the static initializer, so the table is filled before any lookup runs. A lookup
 * turns a code point into an uppercase hex key and reads a record wrapped in parentheses. It then
 * applies the output format's v-character, tone and case options in that order, and splits the
 * result on commas into readings. toHanyuPinyinString walks a string, keeps only the first reading
 * of each character, and copies characters that have no record unchanged.
 */
package com.welvivia.android.utils.pingyin4j;

import com.welvivia.android.utils.pingyin4j.format.HanyuPinyinCaseType;
import com.welvivia.android.utils.pingyin4j.format.HanyuPinyinOutputFormat;
import com.welvivia.android.utils.pingyin4j.format.HanyuPinyinToneType;
import com.welvivia.android.utils.pingyin4j.format.HanyuPinyinVCharType;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class HanyunPinyin {

	/**
	 * Maps uppercase hex code points to records such as "(a,b)" holding comma-separated readings.
	 * The static initializer fills it, and every lookup after that only reads it.
	 */
	private static Properties unicodeToHanyuPinyinTable = null;

	static {
		if (unicodeToHanyuPinyinTable == null) {
			initializeTable();
		}
	}

	private static void initializeTable() {

		BufferedInputStream in = null;
		try {
			// A relative resource path, so getResourceAsStream resolves it against this class's
			// package.
			String resourceName = "format/unicode_to_hanyu_pinyin.txt";
			unicodeToHanyuPinyinTable = new Properties();
			in = new BufferedInputStream(HanyunPinyin.class.getResourceAsStream(resourceName));
			unicodeToHanyuPinyinTable
					.load(in);
		} catch (FileNotFoundException ex) {
			// Load failures are only printed, which leaves the table empty or partly filled, so
			// later lookups return null.
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns null when the table has no well-formed record for the character.
	 */
	protected static String[] toHanyuPinyinStringArray(char ch, HanyuPinyinOutputFormat outputFormat) {
		int codepointOfChar = String.valueOf(ch).codePointAt(0);
		return getHanyuPinyinStringArray(codepointOfChar, outputFormat);
	}

	private static String[] getHanyuPinyinStringArray(int codepoint, HanyuPinyinOutputFormat outputFormat) {
		String pinyinRecord = getHanyuPinyinRecord(codepoint);
		String[] pinyinStrArray = null;
		if (pinyinRecord != null) {
			// The first "(" and the last ")" are stripped; for example, "(nu:3,ma1)" becomes
			// "nu:3,ma1".
			int indexOfLeftBracket = pinyinRecord.indexOf("(");
			int indexOfRightBracket = pinyinRecord.lastIndexOf(")");
			String stripedString = pinyinRecord.substring(indexOfLeftBracket + 1, indexOfRightBracket);
			// With WITH_U_AND_COLON neither branch matches, so "u:" is kept as the table has it.
			if (HanyuPinyinVCharType.WITH_V == outputFormat.getVCharType()) {
				stripedString = stripedString.replaceAll("u:", "v");
			} else if (HanyuPinyinVCharType.WITH_U_UNICODE == outputFormat.getVCharType()) {
				stripedString = stripedString.replaceAll("u:", "\u00fc");
			}
			if (HanyuPinyinToneType.WITHOUT_TONE == outputFormat.getToneType()) {
				// Removes tone digits; continuing the example, WITH_V plus WITHOUT_TONE turns
				// "nu:3,ma1" into "nv,ma".
				stripedString = stripedString.replaceAll("[1-5]", "");
			}
			if (HanyuPinyinCaseType.UPPERCASE == outputFormat.getCaseType()) {
				stripedString = stripedString.toUpperCase();
			}
			// Yields one entry per reading, for example ["nv","ma"], and getFirstHanyuPinyinString
			// uses only the first.
			pinyinStrArray = stripedString.split(",");
		}
		return pinyinStrArray;
	}

	private static String getHanyuPinyinRecord(int codepoint) {
		// Hex without zero padding, so code point 19968 becomes the key "4E00".
		String codepointHexStr = Integer.toHexString(codepoint).toUpperCase();
		String foundRecord = unicodeToHanyuPinyinTable.getProperty(codepointHexStr);
		if (foundRecord == null) {
		} else {
			// A record that does not both start with "(" and end with ")" is treated as absent.
			if (foundRecord.startsWith("(") && foundRecord.endsWith(")")) {
			} else {
				foundRecord = null;
			}
		}
		return foundRecord;
	}

	protected static String toHanyuPinyinString(String str, HanyuPinyinOutputFormat outputFormat, String seperater) {
		StringBuffer resultPinyinStrBuf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int codepointOfChar = str.codePointAt(i);
			String mainPinyinStrOfChar = getFirstHanyuPinyinString(codepointOfChar, outputFormat);
			if (mainPinyinStrOfChar != null) {
				resultPinyinStrBuf.append(mainPinyinStrOfChar);
				// add the seperater
				if (i != str.length() - 1) {
					resultPinyinStrBuf.append(seperater);
				}
			} else {
				// Characters with no pinyin record are copied through unchanged.
				resultPinyinStrBuf.append(str.charAt(i));
			}
		}
		return resultPinyinStrBuf.toString();
	}

	private static String getFirstHanyuPinyinString(int codepoint, HanyuPinyinOutputFormat outputFormat) {
		String[] pinyinStrArray = getHanyuPinyinStringArray(codepoint, outputFormat);
		if (pinyinStrArray != null && pinyinStrArray.length > 0) {
			return pinyinStrArray[0];
		} else {
			return null;
		}
	}

}
