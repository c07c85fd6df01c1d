package com.example.netease.wyxh.util;

import android.util.Log;

import com.example.netease.wyxh.BuildConfig;

/**
 * Log lines under one tag, written only in debug builds.
 */
public class Logger {

    private static final String TAG = "wyxh";

    public static void d(String msg) {
        // BuildConfig.DEBUG is false in release builds, so nothing is logged there.
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, msg);
        }
    }
}
