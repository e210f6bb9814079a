/*
 * Builds and shows an AlertDialog list as soon as it is constructed. Each item's position maps to
 * one callback, which gets a millisecond timestamp computed from the current time or, for the
 * delay item, from expireDate. Only the last item calls back without a time.
 */
package com.welvivia.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

/**
 * 截止日期快捷选择框，创建即显示：今天、明天、下周、本月内、推迟一天（在原截止日期上）、选择日期。
 */
public class DateDialog {

	/**
	 * The switch in onClick depends on this order, positions 0 to 5.
	 */
	private static final String[] ITEMS = { "今天", "明天", "下周", "本月内", "推迟一天", "选择日期" };

	public interface DateCallback {
		void onToday(Long timeInMillis);

		void onTomorrow(Long timeInMillis);

		void onNextWeek(Long timeInMillis);

		void onInMonth(Long timeInMillis);

		void onDelay(Long timeInMillis);

		void onSelectDate();
	}

	/**
	 * @param expireDate 当前截止日期，推迟时以它为准，为空时以现在为准
	 */
	public DateDialog(Context context, final DateCallback callback, final Long expireDate) {
		new AlertDialog.Builder(context).setTitle("截止日期").setItems(ITEMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each item keeps the current time of day and changes only the date.
				Calendar cal = Calendar.getInstance(Locale.CHINA);
				switch (which) {
				case 0:
					callback.onToday(cal.getTimeInMillis());
					break;
				case 1:
					cal.add(Calendar.DAY_OF_MONTH, 1);
					callback.onTomorrow(cal.getTimeInMillis());
					break;
				case 2:
					cal.add(Calendar.DAY_OF_MONTH, 7);
					callback.onNextWeek(cal.getTimeInMillis());
					break;
				case 3:
					// Moves to the last day of the current month; for example, in a 30-day month
					// this gives the 30th.
					cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
					callback.onInMonth(cal.getTimeInMillis());
					break;
				case 4:
					// Without an expireDate, the delay item gives the same result as tomorrow.
					if (expireDate != null) {
						cal.setTimeInMillis(expireDate);
					}
					cal.add(Calendar.DAY_OF_MONTH, 1);
					callback.onDelay(cal.getTimeInMillis());
					break;
				// Handles position 5, the item for choosing a date.
				default:
					callback.onSelectDate();
					break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}
}
