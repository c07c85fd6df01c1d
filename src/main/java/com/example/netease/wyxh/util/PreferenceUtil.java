/*
 * Writes a boolean into the app's private preferences through the application context. apply()
 * saves it to disk in the background without blocking the caller.
 */
package com.example.netease.wyxh.util;

import android.content.Context;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.MarketApplication;

/**
 * The app's shared preferences (Constants.IAPPV_SHAREPREFERENCES).
 */
public class PreferenceUtil {

    public static void setBoolean(String key, boolean value) {
        MarketApplication.getInstance()
                .getSharedPreferences(Constants.IAPPV_SHAREPREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
