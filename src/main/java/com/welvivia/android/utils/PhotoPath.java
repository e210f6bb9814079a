/*
 * Resolves a Uri to a file path. Document Uris from the external-storage and media providers are
 * resolved from the document id split at ":". Plain content Uris are resolved by querying the DATA
 * column, and anything else by Uri.getPath.
 */
package com.welvivia.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把图库返回的Uri（file、content或4.4起的document）转成文件路径。
 */
public class PhotoPath {

	public static String getPath(Context context, Uri uri) {
		// DocumentsContract.isDocumentUri needs API 19 or later.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// For an id such as "primary:DCIM/a.jpg", split[1] is the path under external
				// storage; the part before ":" is not used.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// An id such as "image:42" is looked up in the images table by _ID 42.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		// Also reached for document Uris from other authorities, returning their path part.
		return uri.getPath();
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Returns null when the query finds no row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
