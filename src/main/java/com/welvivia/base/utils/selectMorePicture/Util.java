/*
 * Lists the device's images grouped by folder, and decodes smaller thumbnails off the main thread.
 * localImgFileList runs one MediaStore query and builds FileTraversal groups. imgExcute decodes a
 * file in an AsyncTask and passes the bitmap, with the ImageView it was given, to an ImgCallBack.
 */
package com.welvivia.base.utils.selectMorePicture;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地图片查询和缩略图加载
 */
public class Util {

	// 缩略图的目标边长（像素）
	private static final int THUMB_SIZE = 200;

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * 查询外部存储中的全部图片，按所在文件夹分组，新的在前
	 */
	public List<FileTraversal> localImgFileList() {
		// Keyed by the folder's absolute path. Insertion order is kept and rows arrive newest
		// first, so folders come out ordered by their newest image, and each folder's paths stay
		// newest first.
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File dir = new File(path).getParentFile();
				FileTraversal ft = folders.get(dir.getAbsolutePath());
				if (ft == null) {
					ft = new FileTraversal();
					ft.filename = dir.getName();
					folders.put(dir.getAbsolutePath(), ft);
				}
				ft.filecontent.add(path);
			}
			cursor.close();
		}
		// Returns a new list, which is empty when the query gives no cursor or no rows.
		return new ArrayList<FileTraversal>(folders.values());
	}

	/**
	 * 后台解码图片的缩略图，完成后交给回调显示
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack icb, String path) {
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(params[0], opts);
				int sampleSize = 1;
				// Doubles the sample size while halving both sides once more would still leave
				// each at least THUMB_SIZE. Example: 4000x3000 goes to 2, 4, then 8, and stops
				// before 16 (3000/16 = 187 < 200), so it decodes at about 500x375. If the bounds
				// are not positive, the loop never runs and the size stays 1.
				while (opts.outWidth / (sampleSize * 2) >= THUMB_SIZE
						&& opts.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
					sampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sampleSize;
				return BitmapFactory.decodeFile(params[0], opts);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A null decode result skips the callback and leaves the ImageView unchanged.
				if (result != null) {
					icb.resultImgCall(imageView, result);
				}
			}
		}.execute(path);
	}
}
