// Stand-in for xUtils' LogUtils: static shortcuts to android.util.Log under one tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "xUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
