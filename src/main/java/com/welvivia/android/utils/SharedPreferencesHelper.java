/*
 * Opens the named private SharedPreferences once at construction and exposes it along with a
 * string lookup.
 */
package com.welvivia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字打开的私有SharedPreferences。
 */
public class SharedPreferencesHelper {

	private SharedPreferences mPreferences;

	public SharedPreferencesHelper(Context context, String name) {
		// MODE_PRIVATE limits access to this app.
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}
}
