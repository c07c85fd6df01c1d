/*
 * Stores six layout numbers for one orientation as ints under keys made of a prefix and a field
 * name, such as "port_left" or "land_width". Both public methods go through one private writer and
 * differ only in the prefix, so portrait and landscape values never overwrite each other.
 */
package com.example.netease.wyxh.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.MarketApplication;

/**
 * Records the detail screen's portrait and landscape sizes in the app's shared preferences.
 */
public class DetailUtil {

    public static void writePortScreen(int left, int top, int right, int bottom, int height, int width) {
        writeScreen("port_", left, top, right, bottom, height, width);
    }

    public static void writeLandScreen(int left, int top, int right, int bottom, int height, int width) {
        writeScreen("land_", left, top, right, bottom, height, width);
    }

    private static void writeScreen(String prefix, int left, int top, int right, int bottom, int height, int width) {
        SharedPreferences.Editor editor = MarketApplication.getInstance()
                .getSharedPreferences(Constants.IAPPV_SHAREPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(prefix + "left", left);
        editor.putInt(prefix + "top", top);
        editor.putInt(prefix + "right", right);
        editor.putInt(prefix + "bottom", bottom);
        editor.putInt(prefix + "height", height);
        editor.putInt(prefix + "width", width);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so readers in the same process see all six new values straight away.
        editor.apply();
    }
}
