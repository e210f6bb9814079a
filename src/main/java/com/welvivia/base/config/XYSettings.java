/*
 * Binds the shared preferences helper to the store named SETTINGS_NAME, and defines the key names,
 * the page sizes and the current database schema version that are stored or compared there.
 */
package com.welvivia.base.config;

import android.content.Context;

import com.welvivia.android.utils.SharedPreferencesHelper;

public class XYSettings extends SharedPreferencesHelper {
    /**
     * 首次每页的数据条数
     */
    public static final int DATA_COUNT = 5;

    /**
     * 以后每页的数据条数
     */
    public static final int DATA_COUNT_TEN = 10;

    public static final String DBVERSION = "DBVERSION";
    public static final boolean isTest = false;

    public static final String SETTINGS_NAME = "welvivia";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String USER_PWD = "USER_PWD";
    /**
     * This is not final; DbUpdate compares it with the stored DBVERSION string to decide which
     * upgrade steps run.
     */
    public static int CURRENT_DBVERSION = 6; // 当前数据库版本

    public XYSettings(Context context) {
        super(context, SETTINGS_NAME);
    }

}
