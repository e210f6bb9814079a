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
		// PhotoView's setImageDrawable (reached through setImageBitmap) already refreshes its attacher
		super.setImageBitmap(bitmap);
	}

}
