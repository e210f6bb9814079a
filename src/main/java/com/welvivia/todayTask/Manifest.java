package com.welvivia.todayTask;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name is prefixed with the com.welvivia.todayTask package.
         */
        public static final String JPUSH_MESSAGE="com.welvivia.todayTask.permission.JPUSH_MESSAGE";
    }
}
