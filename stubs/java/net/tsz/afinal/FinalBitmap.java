// Stand-in for Afinal's FinalBitmap: loads a picture from an http(s) URL or a local path off the main thread and sets it on the view.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	// 每个View最后一次请求的地址，列表复用时只显示最后一次的结果
	private static final Map<View, String> lastUri = Collections.synchronizedMap(new WeakHashMap<View, String>());

	/**
	 * The context is ignored and every call returns a new object, while Afinal's create hands back
	 * one shared instance built from the application context.
	 */
	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap();
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, imageView.getWidth(), imageView.getHeight());
	}

	public void display(final View imageView, final String uri, int imageWidth, int imageHeight) {
		if (TextUtils.isEmpty(uri)) {
			lastUri.remove(imageView);
			return;
		}
		lastUri.put(imageView, uri);
		final int w = imageWidth > 0 ? imageWidth : imageView.getResources().getDisplayMetrics().widthPixels;
		final int h = imageHeight > 0 ? imageHeight : imageView.getResources().getDisplayMetrics().heightPixels;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Nothing is cached, so every display reads and decodes the source again, whereas
				// Afinal first looks in its memory and disk caches.
				final Bitmap bitmap = decode(uri, w, h);
				if (bitmap == null)
					return;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(lastUri.get(imageView)))
							return;
						if (imageView instanceof ImageView)
							((ImageView) imageView).setImageBitmap(bitmap);
						else
							imageView.setBackground(new BitmapDrawable(imageView.getResources(), bitmap));
					}
				});
			}
		});
	}

	/** 读取并按目标尺寸缩小解码，失败返回null */
	private static Bitmap decode(String uri, int w, int h) {
		try {
			InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
				sample *= 2;
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
