package com.example.netease.wyxh.evenbus;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The platform picked in the login popup.
 */
public class PopLoginChoseEvent {
    private SHARE_MEDIA platform;

    public PopLoginChoseEvent(SHARE_MEDIA platform) {
        // Stored as given; a null platform is not rejected here.
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
