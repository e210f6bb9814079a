package com.welvivia.todayTask;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
