package com.welvivia.base.utils.pictureSwitching;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片查看器
 */
public class MyPhotoView extends PhotoView {

	public MyPhotoView(Context context) {
		super(context);
	}

	public void setImage(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// Refreshes the attacher so zoom and bounds fit the new bitmap. It is skipped while no
		// attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

}
