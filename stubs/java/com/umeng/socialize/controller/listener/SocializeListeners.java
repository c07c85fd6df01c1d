/*
 * Stand-in for the umeng share SDK's SocializeListeners (com.umeng.socialize): the callbacks of
 * the stand-in's sign-in (UMSocialService.doOauthVerify and getPlatformInfo).
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SocializeListeners {

    /** Told when the platform has authorised the app; value holds the account's "uid". */
    public interface UMAuthListener {
        /**
         * Only onComplete here; the SDK's listener also has onStart, onError and onCancel.
         */
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    /** Given the account's "uid", "screen_name" and "profile_image_url". */
    public interface UMDataListener {
        void onComplete(Map<String, Object> info);
    }
}
