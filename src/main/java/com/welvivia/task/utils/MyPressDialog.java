/*
 * Shows a two-item menu dialog and forwards its clicks to the Context that created it, which must
 * implement IDialogOnclickInterface.
 */
package com.welvivia.task.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.welvivia.todayTask.R;

/**
 * 长按自己的话题弹出的小菜单：左边复制，右边删除，点击交给页面的IDialogOnclickInterface处理
 */
public class MyPressDialog extends Dialog implements View.OnClickListener {

	private IDialogOnclickInterface dialogOnclickInterface;

	public MyPressDialog(Context context, int theme) {
		super(context, theme);
		// The cast throws ClassCastException during construction if the context does not implement
		// the interface.
		dialogOnclickInterface = (IDialogOnclickInterface) context;
		setContentView(R.layout.activity_my_press_dialog_view);
		findViewById(R.id.textview_one).setOnClickListener(this);
		findViewById(R.id.textview_two).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_one) {
			dialogOnclickInterface.leftOnclick();
		} else {
			dialogOnclickInterface.rightOnclick();
		}
	}

	public interface IDialogOnclickInterface {
		// 复制
		void leftOnclick();

		// 删除
		void rightOnclick();
	}
}
