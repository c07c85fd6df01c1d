package com.example.netease.wyxh.util;

import com.example.netease.wyxh.MarketApplication;

public class NetworkUtils {

    /**
     * Whether a network is connected, asked through the application context.
     */
    public static boolean isNetworkAvailable() {
        // This is for callers without a Context: the application instance is asked instead.
        return MarketUtils.isNetworkAvailable(MarketApplication.getInstance());
    }
}
