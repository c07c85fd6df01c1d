/*
 * Stand-in for the umeng share SDK's SinaSsoHandler (com.umeng.socialize): the Sina Weibo handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(null);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.SINA;
    }
}
