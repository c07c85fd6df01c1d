package com.example.netease.wyxh;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for the static helpers (NetworkUtils, PlayerUtil, Util, ...) and
 * sets up Universal Image Loader before any screen uses it.
 */
public class MarketApplication extends Application {

    /**
     * Null until onCreate runs, so static helpers must not call getInstance before the application
     * is created.
     */
    private static MarketApplication instance;

    public static MarketApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Universal Image Loader must be initialised once before any displayImage call, such as
        // the one SimpleCommentAdapter makes.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
