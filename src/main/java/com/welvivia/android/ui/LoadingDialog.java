/*
 * Modal loading dialog built in code: a rounded, semi-transparent dark box holding a spinner above
 * one text line. showDialog sets that text and shows the dialog; showDefaultDialog uses a fixed
 * loading text.
 */
package com.welvivia.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示框：转圈加提示文字，点外面不消失。
 */
public class LoadingDialog extends Dialog {

	private TextView mMessage;

	public LoadingDialog(Context context) {
		super(context);
		// Called before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 20dp of padding; the text gets half of it as a gap above.
		int padding = (int) (20 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(200, 0, 0, 0));
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setPadding(0, padding / 2, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
		// A transparent window background leaves only the rounded box visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside taps do not dismiss it; cancelable is left at its default, so Back still does.
		setCanceledOnTouchOutside(false);
	}

	public void showDefaultDialog() {
		showDialog("加载中...");
	}

	public void showDialog(String message) {
		mMessage.setText(message);
		show();
	}
}
