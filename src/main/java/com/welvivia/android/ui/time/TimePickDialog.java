/*
 * Builder assembles in code a dialog with three NumberPickers, for day, hour and minute, and up to
 * two buttons. The day picker lists 731 labels covering 365 days before to 365 days after the
 * moment create runs, and starts in the middle on today; hour and minute start at the current
 * time. A button click rebuilds a Calendar from that same moment plus the picked day offset, hour
 * and minute. It formats the result with TimeUtils.DATE_FORMAT_MINUTE, passes the text to the
 * listener and then dismisses the dialog.
 */
package com.welvivia.android.ui.time;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvivia.android.utils.TimeUtils;

import java.util.Calendar;

/**
 * 日期+时分选择框，用法同AlertDialog.Builder。按钮回调拿到所选时间，格式为TimeUtils.DATE_FORMAT_MINUTE（yyyy-MM-dd HH:mm）。
 */
public class TimePickDialog extends Dialog {

	/** 可选日期：今天前后各一年 */
	private static final int DAYS = 365;
	/**
	 * Indexed by DAY_OF_WEEK - 1 because Calendar.SUNDAY is 1, so Sunday maps to index 0.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public interface OnTimePickClickListener {
		/**
		 * time is the picked moment as text in DATE_FORMAT_MINUTE.
		 */
		void onClick(DialogInterface dialog, String time);
	}

	/**
	 * Content is supplied by Builder.create, not by this constructor.
	 */
	public TimePickDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String positiveButtonText, negativeButtonText;
		private OnTimePickClickListener positiveButtonListener, negativeButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, OnTimePickClickListener listener) {
			positiveButtonText = text;
			positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnTimePickClickListener listener) {
			negativeButtonText = text;
			negativeButtonListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog. now is read once, so the day labels and the returned
		 * times share one base.
		 */
		public TimePickDialog create() {
			final TimePickDialog dialog = new TimePickDialog(context);
			// Called before setContentView, as the window feature requires.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final Calendar now = Calendar.getInstance();
			// 2 * 365 + 1 = 731 entries; index 365 is today.
			String[] days = new String[DAYS * 2 + 1];
			Calendar c = (Calendar) now.clone();
			// Starting 365 days back and adding one day per step makes index i equal to now plus
			// (i - 365) days.
			c.add(Calendar.DAY_OF_MONTH, -DAYS);
			for (int i = 0; i < days.length; i++) {
				// Calendar.MONTH is zero-based, hence the +1 for the displayed month.
				days[i] = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 周"
						+ WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The initial value DAYS selects today's label.
			final NumberPicker day = picker(0, days.length - 1, DAYS, days);
			final NumberPicker hour = picker(0, 23, now.get(Calendar.HOUR_OF_DAY), null);
			final NumberPicker mins = picker(0, 59, now.get(Calendar.MINUTE), null);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			root.setPadding(padding, padding, padding, padding);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setPadding(padding, padding, padding, padding);
			root.addView(titleView);
			LinearLayout pickers = new LinearLayout(context);
			pickers.setGravity(Gravity.CENTER);
			// Weights 2, 1 and 1 give the day column half the row.
			pickers.addView(day, new LinearLayout.LayoutParams(0, -2, 2));
			pickers.addView(hour, new LinearLayout.LayoutParams(0, -2, 1));
			pickers.addView(mins, new LinearLayout.LayoutParams(0, -2, 1));
			root.addView(pickers);
			LinearLayout buttons = new LinearLayout(context);
			root.addView(buttons);

			// 按钮回调拿到所选日期时分，回调后关闭
			for (int i = 0; i < 2; i++) {
				final String text = i == 0 ? positiveButtonText : negativeButtonText;
				final OnTimePickClickListener listener = i == 0 ? positiveButtonListener : negativeButtonListener;
				if (text == null) {
					continue;
				}
				Button button = new Button(context);
				button.setText(text);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							Calendar picked = (Calendar) now.clone();
							// Turns the picker index back into a day offset; for example, index
							// 366 adds one day. Seconds carry over from now, but the format drops
							// them.
							picked.add(Calendar.DAY_OF_MONTH, day.getValue() - DAYS);
							picked.set(Calendar.HOUR_OF_DAY, hour.getValue());
							picked.set(Calendar.MINUTE, mins.getValue());
							listener.onClick(dialog, TimeUtils.DATE_FORMAT_MINUTE.format(picked.getTime()));
						}
						// Dismisses even when that button has no listener.
						dialog.dismiss();
					}
				});
				buttons.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
			}
			dialog.setContentView(root);
			return dialog;
		}

		private NumberPicker picker(int min, int max, int value, String[] displayedValues) {
			NumberPicker picker = new NumberPicker(context);
			picker.setMinValue(min);
			picker.setMaxValue(max);
			// null clears any labels, so the hour and minute pickers show numbers through the
			// formatter below.
			picker.setDisplayedValues(displayedValues);
			picker.setValue(value);
			// Blocks focus to the picker's inner text field, so values change only by scrolling.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			if (displayedValues == null) {
				picker.setFormatter(new NumberPicker.Formatter() {
					@Override
					public String format(int value) {
						// Zero-pads to two digits; for example, 5 shows as "05".
						return String.format("%02d", value);
					}
				});
			} else {
				// The day list does not wrap from its last date back to the first.
				picker.setWrapSelectorWheel(false);
			}
			return picker;
		}
	}
}
