package com.example.netease.wyxh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.netease.wyxh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {

    /**
     * One option set shared by every call. The default icon stands in while loading, for an empty
     * url and on failure. RGB_565 takes two bytes per pixel and drops alpha.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default)
            .showImageForEmptyUri(R.drawable.icon_default)
            .showImageOnFail(R.drawable.icon_default)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Shows the image at url in imageView through Universal Image Loader, the default icon while
     * it loads or when it fails.
     */
    public static void download(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
    }
}
