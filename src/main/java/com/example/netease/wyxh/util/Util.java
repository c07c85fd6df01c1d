package com.example.netease.wyxh.util;

import android.content.Context;
import android.widget.Toast;

import com.example.netease.wyxh.MarketApplication;
import com.example.netease.wyxh.common.ResponseCacheManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Util {

    /**
     * Clears the app's caches: Universal Image Loader's memory and disk caches, the icon cache
     * (memory and files) and the cached API responses.
     */
    public static void clearCache(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
        // clearDiskCache deletes Universal Image Loader's stored files, so the images load from
        // the network again.
        ImageLoader.getInstance().clearDiskCache();
        CacheManager.getInstance().clearFromMemory();
        CacheManager.getInstance().clearFromFile();
        ResponseCacheManager.getInstance().clear();
    }

    /**
     * Shows the string resId in a short toast.
     */
    public static void showTips(int resId) {
        // resId must be a string resource. The application context keeps the toast independent of
        // any screen.
        Toast.makeText(MarketApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
