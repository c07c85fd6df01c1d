/*
 * Stand-in for the umeng share SDK's UMQQSsoHandler (com.umeng.socialize): the QQ handler,
 * registered with the QQ app id, with the link QQ shares point at.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    private String mTargetUrl;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        // The activity and app key are dropped here; the SDK's handler keeps the key for
        // authorisation.
        super(appId);
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    @Override
    public String getTargetUrl() {
        return mTargetUrl;
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
