/*
 * Shows the image at the "path" extra in a DragImageView, and after the first layout tells the
 * view the usable screen size: full width, and height minus the status bar. Without a path nothing
 * is loaded and the size is never set.
 */
package com.welvivia.task.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.welvivia.android.ui.DragImageView;
import com.welvivia.todayTask.R;

import net.tsz.afinal.FinalBitmap;

/**
 * MyDragImageViewActivity.java : 可以拖拽和放大缩小的ImageView容器
 *
 */
public class MyDragImageViewActivity extends Activity {
	private ViewTreeObserver viewTreeObserver;
	private DragImageView dragImageView;

	private int state_height;// 状态栏的高度
	private int window_width, window_height;// 屏幕宽高

	private FinalBitmap finalBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drag_imageview);
		finalBitmap = FinalBitmap.create(getApplicationContext());

		WindowManager manager = getWindowManager();
		// The default display's width and height cover the whole screen in pixels, status bar
		// included.
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		dragImageView = (DragImageView) findViewById(R.id.div_main);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null && mBundle.getString("path") != null) {
			String path = mBundle.getString("path");
			finalBitmap.display(dragImageView, path);

			dragImageView.setmActivity(this);
			viewTreeObserver = dragImageView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					// This listener fires on every layout pass; the work is skipped once a
					// non-zero height is stored. The visible frame's top is the status bar height,
					// e.g. a 1920 high screen with top 75 gives 1845.
					if (state_height == 0) {
						// 获取状况栏高度
						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						state_height = frame.top;
						dragImageView.setScreen_H(window_height - state_height);
						dragImageView.setScreen_W(window_width);
					}

				}
			});
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
