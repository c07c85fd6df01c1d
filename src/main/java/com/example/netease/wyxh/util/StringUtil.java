package com.example.netease.wyxh.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * The date of timeMillis (yyyy-MM-dd) followed by the string resId, e.g. "2015-06-01更新".
     */
    public static String formatTime(Context context, long timeMillis, int resId) {
        // The date uses the device's time zone and locale. A new formatter on each call means no
        // SimpleDateFormat is shared between threads.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
        return date + context.getString(resId);
    }

    /**
     * The part of url after its last "/", so a cache file name holds no "/".
     */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
