/*
 * Stand-in for the umeng share SDK's SocializeConfig (com.umeng.socialize): the platforms a
 * service's share panel lists, in order, and the handlers added to the SDK (one per platform,
 * the last added wins), shared by all services as in the SDK.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private static final Map<SHARE_MEDIA, UMSsoHandler> sHandlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();

    /** Sets the platforms of the share panel, in this order. */
    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms.clear();
        mPlatforms.addAll(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return mPlatforms;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        addSsoHandler(handler);
    }

    public static void addSsoHandler(UMSsoHandler handler) {
        synchronized (sHandlers) {
            sHandlers.put(handler.getTargetPlatform(), handler);
        }
    }

    /** The handler added for the platform, or null. */
    public static UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        synchronized (sHandlers) {
            return sHandlers.get(platform);
        }
    }
}
