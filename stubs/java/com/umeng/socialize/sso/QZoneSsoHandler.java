/*
 * Stand-in for the umeng share SDK's QZoneSsoHandler (com.umeng.socialize): the QQ Zone handler, registered with the QQ app id.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        // The activity and app key are dropped here; the SDK's handler keeps the key for
        // authorisation.
        super(appId);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}
