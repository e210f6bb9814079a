/*
 * Static file helpers: size formatting and lookup, a copy and an HTTP download that both send
 * their bytes through write, and a view Intent typed by the file extension. write closes the input
 * stream it is given, so callers hand that stream over to it.
 */
package com.welvivia.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.welvivia.base.config.FileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 文件大小转成可读文字，如 1.50K、2.00M
	 */
	public static String FormetFileSize(long size) {
		// Thresholds are powers of 1024; for example, 1536 gives "1.50K" and 999 gives "999B" with
		// no decimals.
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 文件大小（字节），文件不存在为0
	 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * 复制文件，失败只打印
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			// A missing source file throws FileNotFoundException, an IOException, so it is printed
			// like any copy failure.
			write(new FileInputStream(oldPath), new File(newPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把url下载到SD卡目录FileConfig.SAVEPATH下的name文件。会阻塞，须在子线程调用。失败返回null。
	 */
	public static File downFile(String url, String name) {
		File file = new File(FileConfig.SAVEPATH, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// A non-200 response returns before write runs, so no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			write(conn.getInputStream(), file);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file when the connection or copy fails.
			file.delete();
			return null;
		} finally {
			// Runs on every exit, including the early returns above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void write(InputStream in, File file) throws IOException {
		try {
			// Creates missing parent directories; the result is ignored, so a failure surfaces
			// when FileOutputStream opens the file.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The nested finally blocks close both streams even if the copy throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 按扩展名打开文件的Intent
	 */
	public static Intent getFileIntent(String path) {
		String type = null;
		int dot = path.lastIndexOf(".");
		if (dot != -1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the Intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		return intent;
	}
}
