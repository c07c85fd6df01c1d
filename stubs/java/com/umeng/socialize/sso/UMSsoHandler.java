/*
 * Stand-in for the umeng share SDK's UMSsoHandler (com.umeng.socialize): a platform's handler,
 * holding the app id the platform was registered with; addToSocialSDK makes it the handler the
 * stand-in's share panel names for its platform.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final String mAppId;

    protected UMSsoHandler(String appId) {
        mAppId = appId;
    }

    public abstract SHARE_MEDIA getTargetPlatform();

    /** The platform app id, or null for platforms that need none. */
    public String getAppId() {
        return mAppId;
    }

    /** The link shared when the platform's content has none; null unless the handler sets one. */
    public String getTargetUrl() {
        return null;
    }

    public void addToSocialSDK() {
        SocializeConfig.addSsoHandler(this);
    }
}
