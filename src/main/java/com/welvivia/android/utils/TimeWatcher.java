/*
 * Applies the work-hour input rules on every text change of the bound EditText by rewriting its
 * text.
 */
package com.welvivia.android.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 工时输入框的规则：小数点后最多一位（"2.35"变"2.3"），单独的"."清空，非"0."开头的前导0只留"0"（"05"变"0"）。
 */
public class TimeWatcher implements TextWatcher {

	private EditText mEditText;

	public TimeWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().contains(".")) {
			// Digits after the point are length minus 1 minus the point's index; for "2.35" that
			// is 4-1-1=2, so the text is cut at index+2.
			if (s.length() - 1 - s.toString().indexOf(".") > 1) {
				s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
				// setText fires this watcher again with the shortened text, which then passes
				// unchanged.
				mEditText.setText(s);
				mEditText.setSelection(s.length());
			}
		}
		if (s.toString().trim().equals(".")) {
			s = "";
			mEditText.setText(s);
		}
		if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
			if (!s.toString().substring(1, 2).equals(".")) {
				mEditText.setText(s.subSequence(0, 1));
				mEditText.setSelection(1);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
