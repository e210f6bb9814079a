/*
 * Shows a bottom-anchored menu as a fragment that returns no view of its own. onCreateView builds
 * a dim backdrop and a button panel and adds them straight into the activity's content view, and
 * onDestroyView removes them again. Builder packs the titles and the outside-touch flag into the
 * fragment arguments and adds the fragment to the back stack. Dismissal by a button, by the
 * backdrop or by the Back key therefore pops that entry and ends in onDestroyView, which reports
 * onDismiss. Button ids carry meaning: the cancel button is CANCEL_BUTTON_ID, other button i is
 * CANCEL_BUTTON_ID + i + 1, and the backdrop is BG_VIEW_ID.
 */
package com.welvivia.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvivia.android.R;

/**
 * 底部弹出的操作菜单。样式取自当前Activity主题中的ActionSheet属性（调用方先setTheme(R.style.ActionSheetStyleIOS7)）。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * Other buttons are numbered from this id, so onClick recovers their position as id - 101; for
	 * example, the second title (i = 1) gets id 102.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	/**
	 * Stays clear of the button ids, which start at 100, so onClick can tell a backdrop tap from
	 * any button.
	 */
	private static final int BG_VIEW_ID = 10;

	/**
	 * Builder.show assigns this after instantiation, so it is not carried in the arguments Bundle.
	 */
	private ActionSheetListener mListener;
	private View mView;
	private ViewGroup mGroup;
	/**
	 * Set by the first accepted click; later clicks during the pop are ignored, so the back stack
	 * is popped and the listener notified at most once per sheet.
	 */
	private boolean mDismissed;
	/**
	 * Starts true and is set false only by an other-button click, so a dismissal by the Back key
	 * is reported as a cancel.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The sheet is added to the activity's content view instead of the fragment container, so
		// it overlays the whole content; the value returned below is the base Fragment's default.
		mView = createView();
		mGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
		mGroup.addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The overlay is removed before the listener runs, so onDismiss sees the sheet already
		// gone.
		mGroup.removeView(mView);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createView() {
		Context context = getActivity();
		Bundle args = getArguments();
		// Styles are read from the theme's actionSheetStyle; the array stays open until it is
		// recycled at the end of this method.
		TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, 0);
		float density = context.getResources().getDisplayMetrics().density;
		int textColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);
		// The default is 16dp in pixels, for example 32px at density 2; createButton applies it as
		// COMPLEX_UNIT_PX, so it is not scaled a second time.
		float textSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, (int) (16 * density));
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);

		FrameLayout parent = new FrameLayout(context);
		// 半透明背景，点击时按取消处理
		View bg = new View(context);
		// Alpha 136 of 255 over black dims the content behind the sheet by about half.
		bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		bg.setId(BG_VIEW_ID);
		bg.setOnClickListener(this);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, here and in the layout params below.
		parent.addView(bg, new FrameLayout.LayoutParams(-1, -1));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundDrawable(getDrawable(a, R.styleable.ActionSheet_actionSheetBackground, Color.TRANSPARENT));
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		panel.setPadding(padding, padding, padding, padding);
		// The panel wraps its height and is pinned to the bottom of the full-screen frame.
		parent.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				int index;
				// The background depends on position so a stacked group looks joined: a single
				// title uses the single background; with three titles they get top, middle and
				// bottom.
				if (titles.length == 1) {
					index = R.styleable.ActionSheet_otherButtonSingleBackground;
				} else if (i == 0) {
					index = R.styleable.ActionSheet_otherButtonTopBackground;
				} else if (i == titles.length - 1) {
					index = R.styleable.ActionSheet_otherButtonBottomBackground;
				} else {
					index = R.styleable.ActionSheet_otherButtonMiddleBackground;
				}
				Button bt = createButton(context, titles[i], getDrawable(a, index, Color.WHITE), textColor, textSize);
				bt.setId(CANCEL_BUTTON_ID + i + 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
				// The spacing goes only between other buttons, never above the first one.
				lp.topMargin = i > 0 ? spacing : 0;
				panel.addView(bt, lp);
			}
		}
		// The cancel button is added even when no cancel title was set; it then shows no text.
		Button cancel = createButton(context, args.getString(ARG_CANCEL_TITLE),
				getDrawable(a, R.styleable.ActionSheet_cancelButtonBackground, Color.WHITE),
				a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK), textSize);
		cancel.setId(CANCEL_BUTTON_ID);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0);
		panel.addView(cancel, lp);
		// Recycled only after the last attribute read above.
		a.recycle();
		return parent;
	}

	/**
	 * Falls back to a plain color when the theme leaves the attribute unset.
	 */
	private static Drawable getDrawable(TypedArray a, int index, int defaultColor) {
		Drawable d = a.getDrawable(index);
		return d != null ? d : new ColorDrawable(defaultColor);
	}

	private Button createButton(Context context, String title, Drawable background, int textColor, float textSize) {
		Button bt = new Button(context);
		bt.setText(title);
		bt.setBackgroundDrawable(background);
		bt.setTextColor(textColor);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Every button is routed to this fragment's onClick, which tells them apart by id.
		bt.setOnClickListener(this);
		return bt;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// && binds tighter than ||, so this ignores any click after dismissal has started, and
		// ignores backdrop taps only when cancel-on-touch-outside is off.
		if (mDismissed || id == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		mDismissed = true;
		// The cancel button and the backdrop both count as a cancel.
		isCancel = id == CANCEL_BUTTON_ID || id == BG_VIEW_ID;
		// popBackStack is asynchronous, so onOtherButtonClick below usually runs before
		// onDestroyView fires onDismiss.
		getFragmentManager().popBackStack();
		if (!isCancel && mListener != null) {
			// Turns the id back into a zero-based title position; for example, id 103 gives 2.
			mListener.onOtherButtonClick(this, id - CANCEL_BUTTON_ID - 1);
		}
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Each call creates a new fragment with fresh arguments. commitAllowingStateLoss lets the
		 * sheet be shown even after the activity's state was saved.
		 */
		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// instantiate builds the fragment through its no-arg constructor and attaches args,
			// which createView and onClick read back.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
			actionSheet.mListener = mListener;
			// 加入回退栈：返回键、取消和各按钮都以出栈关闭
			mFragmentManager.beginTransaction().add(actionSheet, "actionSheet").addToBackStack(null)
					.commitAllowingStateLoss();
			return actionSheet;
		}
	}

	/**
	 * onDismiss fires once per view destruction with the final isCancel value; onOtherButtonClick
	 * gets the zero-based position among the other titles.
	 */
	public interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
