/*
 * Stand-in for the umeng share SDK's UMImage (com.umeng.socialize): an image to share, given by
 * its URL. The share panel names only the image URL, so the link set on it is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mImageUrl;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setTargetUrl(String targetUrl) {
    }
}
