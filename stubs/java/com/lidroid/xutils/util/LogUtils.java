// Stand-in for xUtils' LogUtils: a static shortcut to android.util.Log under one tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "xUtils";

    public static void e(String msg, Throwable tr) {
        // Fixed tag here; xUtils' LogUtils builds the tag from the calling class and method.
        Log.e(TAG, msg, tr);
    }
}
