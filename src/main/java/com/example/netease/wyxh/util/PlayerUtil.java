/*
 * Shows a toast through the application context, so callers need no Context of their own.
 */
package com.example.netease.wyxh.util;

import android.widget.Toast;

import com.example.netease.wyxh.MarketApplication;

public class PlayerUtil {

    /**
     * Shows msg in a short toast.
     */
    public static void showTips(String msg) {
        Toast.makeText(MarketApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
