/*
 * Callback that hands a loaded bitmap back together with the ImageView meant to show it.
 */
package com.welvivia.base.utils.selectMorePicture;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
