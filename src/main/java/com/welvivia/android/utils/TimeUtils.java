/*
 * Shared SimpleDateFormat patterns, plus helpers that format millis or Dates, and turn a parsed
 * time into relative display text such as "刚刚", "N分钟前", "今天" or "昨天".
 */
package com.welvivia.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DATE_FORMAT_MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_TIME_SS = new SimpleDateFormat("HH:mm:ss");
	/** 日期加星期，如 2015-06-01 星期一 */
	public static final SimpleDateFormat DATE_FORMAT_E = new SimpleDateFormat("yyyy-MM-dd E");

	public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(timeInMillis));
	}

	public static String getTime(Date date, SimpleDateFormat dateFormat) {
		return dateFormat.format(date);
	}

	/** 此刻，DATE_FORMAT_MINUTE格式 */
	public static String getTodayData() {
		return DATE_FORMAT_MINUTE.format(new Date());
	}

	/** 明天此刻，DATE_FORMAT_MINUTE格式 */
	public static String getTomoData() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return DATE_FORMAT_MINUTE.format(c.getTime());
	}

	/** 两个时间相差不到一分钟 */
	public static boolean isInOneMin(long time1, long time2) {
		// For example, 59,999 ms apart gives true and 60,000 ms gives false.
		return Math.abs(time2 - time1) < 60 * 1000;
	}

	/**
	 * 把按pattern写的时间转成显示用的文字：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm（今年）或yyyy-MM-dd HH:mm。
	 * 解析不了时原样返回。
	 */
	public static String formatDisplayTime(String time, String pattern) {
		Date date;
		try {
			// A new format is built for each call from the caller's pattern.
			date = new SimpleDateFormat(pattern).parse(time);
		} catch (Exception e) {
			return time;
		}
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		// A future time has a negative diff, skips both relative branches and falls through to the
		// date text.
		if (diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		} else if (diff >= 0 && diff < 60 * 60 * 1000) {
			// Integer division rounds down, so 150,000 ms gives "2分钟前".
			return diff / (60 * 1000) + "分钟前";
		}
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String day = dayFormat.format(date);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (day.equals(getTime(now, dayFormat))) {
			return "今天 " + hm;
		} else if (day.equals(getTime(now - 24 * 60 * 60 * 1000, dayFormat))) {
			return "昨天 " + hm;
		} else if (day.startsWith(getTime(now, new SimpleDateFormat("yyyy")))) {
			return day.substring(5) + " " + hm;
		}
		return day + " " + hm;
	}
}
