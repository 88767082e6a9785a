/*
 * Wraps android.util.Log under one fixed tag. The d and i calls print only while the static DEBUG
 * flag is true, and every e overload prints regardless of it.
 */
package com.zennolio.reportbus.util;

import android.util.Log;

/**
 * ReportBus 日志，DEBUG 关闭时只输出错误
 */
public final class Logger {
    private static final String TAG = "ReportBus";
    public static boolean DEBUG = true;

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
