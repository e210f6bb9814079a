/*
 * Shows one list row per month, each row built fresh as a title, a weekday header and week rows of
 * day cells. init sets the day range and the month list and installs the adapter;
 * withSelectedDate, reachable only through the object init returns, sets the shared selectedCal
 * and scrolls to its month. In-range day cells set selectedCal on tap and ask for a redraw, so
 * every row rereads it. dayOf moves all dates to midnight, which lets cells compare days by
 * millisecond value.
 */
package com.welvivia.android.utils.time;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按月排列的日历，点选一天。init(minDate, maxDate)：可选[minDate, maxDate)内的日子，withSelectedDate设初选日并滚到该月。
 */
public class CalendarPickerView extends ListView {

	/**
	 * Index 0 is Sunday, matching Calendar.SUNDAY minus 1.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** 每月1日 */
	private final List<Calendar> months = new ArrayList<Calendar>();
	private Calendar minCal, maxCal;
	private Calendar selectedCal;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setBackgroundColor(Color.WHITE);
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		minCal = dayOf(minDate);
		maxCal = dayOf(maxDate);
		// A repeated init drops the earlier selection.
		selectedCal = null;
		months.clear();
		Calendar month = dayOf(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Months run from minDate's month while their 1st is before maxCal; e.g. min Mar 15 and
		// max May 1 give March and April only.
		while (month.before(maxCal)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		setAdapter(new MonthAdapter());
		return new FluentInitializer();
	}

	public Date getSelectedDate() {
		return selectedCal == null ? null : selectedCal.getTime();
	}

	public class FluentInitializer {

		public void withSelectedDate(Date selectedDate) {
			// Any date is accepted, even one outside the range, but only an in-range day is drawn
			// highlighted.
			selectedCal = dayOf(selectedDate);
			for (int i = 0; i < months.size(); i++) {
				if (months.get(i).get(Calendar.YEAR) == selectedCal.get(Calendar.YEAR)
						&& months.get(i).get(Calendar.MONTH) == selectedCal.get(Calendar.MONTH)) {
					setSelection(i);
				}
			}
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	/** 当天0点 */
	private static Calendar dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private TextView cell(String text) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		// 40 dp turned into pixels with the screen density.
		cell.setHeight((int) (40 * getResources().getDisplayMetrics().density));
		return cell;
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Calendar month = months.get(position);
			LinearLayout view = new LinearLayout(getContext());
			view.setOrientation(LinearLayout.VERTICAL);
			TextView title = cell(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
			title.setTypeface(Typeface.DEFAULT_BOLD);
			view.addView(title);
			int firstDay = month.getFirstDayOfWeek();
			LinearLayout header = new LinearLayout(getContext());
			for (int i = 0; i < 7; i++) {
				// Rotates the header to start at the first weekday; with Monday (2) first, i=0
				// gives index 1 "一" and i=6 gives index 0 "日".
				TextView cell = cell(WEEK[(firstDay - 1 + i) % 7]);
				cell.setTextColor(Color.GRAY);
				header.addView(cell, new LinearLayout.LayoutParams(0, -2, 1));
			}
			view.addView(header);
			// 从本月1日所在周的第一天起，逐周排到月底；不属本月的格子留空
			Calendar day = (Calendar) month.clone();
			// Steps back to the start of the week that holds the 1st; a Wednesday (4) 1st with
			// Sunday (1) first goes back (4-1+7)%7=3 days.
			day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
			// Also runs while day is still in the previous month, whose MONTH differs; it stops
			// once a week row would start in the next month.
			while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
				LinearLayout week = new LinearLayout(getContext());
				for (int i = 0; i < 7; i++) {
					week.addView(dayCell(day, month), new LinearLayout.LayoutParams(0, -2, 1));
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				view.addView(week);
			}
			return view;
		}

		private TextView dayCell(Calendar day, Calendar month) {
			if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
				return cell("");
			}
			// Copied because the caller keeps advancing day; the tap listener holds this copy.
			final Calendar date = (Calendar) day.clone();
			TextView cell = cell(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
			// Days outside [minCal, maxCal) and the selected day get no click listener.
			if (date.before(minCal) || !date.before(maxCal)) {
				cell.setTextColor(Color.LTGRAY);
			} else if (selectedCal != null && date.getTimeInMillis() == selectedCal.getTimeInMillis()) {
				cell.setTextColor(Color.WHITE);
				cell.setBackgroundColor(Color.rgb(30, 130, 255));
			} else {
				cell.setTextColor(Color.BLACK);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedCal = date;
						notifyDataSetChanged();
					}
				});
			}
			return cell;
		}
	}
}
