/*
 * Stand-in for the umeng share SDK's TwitterShareContent (com.umeng.socialize.media):
 * the content shared to Twitter.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TwitterShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.TWITTER;
    }
}
