/*
 * Reads a photo's EXIF rotation as degrees and rotates bitmaps by a given angle; used together,
 * they turn a photo upright.
 */
package com.welvivia.android.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageTools {

	/**
	 * 读取照片EXIF里的旋转角度：0、90、180或270
	 */
	public static int readPictureDegree(String path) {
		try {
			// Other orientation values, including mirrored ones, give 0, as does an IOException.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 把图片旋转angle度；bitmap为null时返回null
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// For null or 0 degrees the same instance comes back, without a copy.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Otherwise a new bitmap is returned and the original is left unchanged; filtering smooths
		// the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
