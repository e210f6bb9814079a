/*
 * Full-screen viewer for an image given by the "path" and "name" extras. onCreate shows the first
 * local copy it finds: a "BIG"-prefixed file in the sdcard folder, then the path itself. Failing
 * both, it shows a same-name file from that folder and downloads the large copy on a background
 * thread, passing its path to mHandler. A tap closes the screen. A long press opens an action
 * sheet whose second button saves the image to the gallery, using the same lookup order and
 * downloading first when needed.
 */
package com.welvivia.task.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.ui.scaleImageView.PhotoView;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.todayTask.R;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalBitmap;

public class LookImageViewActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener {

	private PhotoView mDisplayImg;
	private Context context;

	// 收到下载完成的大图路径后显示
	Handler mHandler = new Handler() {
		// The handler is created on the main thread, so this runs there and may touch the view;
		// its only sender puts a downloaded file's absolute path in obj.
		@Override
		public void dispatchMessage(Message msg) {
			String path = (String) msg.obj;
			finalBitmap.display(mDisplayImg, path);
		}
	};

	private FinalBitmap finalBitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookimg);
		mDisplayImg = (PhotoView) findViewById(R.id.image);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		context = this;
		final String path = getIntent().getStringExtra("path");
		final String name = getIntent().getStringExtra("name");

		// Looks first for a "BIG"-prefixed name in this folder, the same name the download below
		// is given.
		File file_name = new File("//sdcard//welvivia//", "BIG" + name);
		final File file_path = new File(path);
		if (file_name.exists()) {
			finalBitmap.display(mDisplayImg, file_name.getAbsolutePath());
		} else if (file_path.exists()) {
			finalBitmap.display(mDisplayImg, path);
		} else {
			// The plain-named file, when present, is shown at once and later replaced when the
			// handler delivers the large copy.
			File thunder_name = new File("//sdcard//welvivia//", name);
			if (thunder_name.exists()) {
				finalBitmap.display(mDisplayImg, thunder_name.getAbsolutePath());
			}
			new Thread(new Runnable() {
				public void run() {
					File file = FileUtil.downFile(path, "BIG" + name);
					// On a null result no message is sent, so the view keeps whatever was shown
					// before.
					if (file != null) {
						Message msg = new Message();
						msg.obj = file.getAbsolutePath();
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}
				}
			}).start();

		}

		mDisplayImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		mDisplayImg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
				ActionSheet.createBuilder(context, getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("关闭", "保存到手机")
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheet.ActionSheetListener() {

							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								// Index 0 and 1 follow the order of the titles passed to
								// setOtherButtonTitles: the first closes, the second saves.
								if (index == 0) {
									finish();
								} else if (index == 1) {
									File file_name = new File("//sdcard//welvivia//", "BIG" + name);
									File file_path = new File(path);
									if (file_name.exists()) {
										insertAndUpdateGallery(name, file_name);
									} else if (file_path.exists()) {
										insertAndUpdateGallery(name, file_path);
									} else {
										// The download stays off the main thread, and the save is
										// posted back with runOnUiThread because
										// insertAndUpdateGallery may show a toast.
										new Thread(new Runnable() {
											public void run() {
												final File newFile = FileUtil.downFile(path, "BIG" + name);
												if (newFile != null) {
													runOnUiThread(new Runnable() {
														public void run() {
															insertAndUpdateGallery(name, newFile);
														}
													});
												}
											}
										}).start();
									}
								}
							}

							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
							}
						}).show();
				return false;
			}
		});
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	}

	private static void scanPhoto(Context ctx, File file) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Copies the image into MediaStore with the name as its title, then asks the scanner to index
	 * the file; the toast shows only when insertImage returns a URI, and the scan runs even when
	 * it returns null or throws FileNotFoundException.
	 */
	private void insertAndUpdateGallery(String name, File file) {
		try {
			if (MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null) != null) {
				showToast("保存成功！");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		scanPhoto(context, file);

	}
}
