/*
 * Stand-in for the umeng share SDK's UMSocialService (com.umeng.socialize); no SDK, no network.
 *
 * Share: openShare lists the platforms set by getConfig().setPlatforms (an AlertDialog); picking
 * one hands that platform's content (setShareMedia, else the text of setShareContent) on to a log
 * line (tag "UMSocialService") and a toast saying what would be shared, with the app id of the
 * platform's handler when one was added.
 *
 * Sign-in: doOauthVerify and getPlatformInfo complete at once with the local account that the
 * stand-in's own settings below give for QQ or Sina (uid, nickname, avatar URL; the empty avatar
 * URL makes the app show its default picture). Other platforms cannot sign in.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    // The stand-in's local accounts: uid, nickname, avatar URL.
    public static final String QQ_UID = "10001";
    public static final String QQ_NICKNAME = "QQ用户";
    public static final String QQ_AVATAR = "";
    public static final String SINA_UID = "20001";
    public static final String SINA_NICKNAME = "微博用户";
    public static final String SINA_AVATAR = "";

    private static final String TAG = "UMSocialService";

    private final String mDescriptor;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mShareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String mShareContent;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    /** The text shared to platforms that have no content of their own. */
    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    /** The content of the content's platform. */
    public void setShareMedia(BaseShareContent content) {
        mShareMedia.put(content.getTargetPlatform(), content);
    }

    /** Shows the share panel; the second argument has no effect in the stand-in. */
    public void openShare(final Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = mConfig.getPlatforms();
        String[] labels = new String[platforms.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, platforms.get(which));
                    }
                })
                .show();
    }

    private void share(Activity activity, SHARE_MEDIA platform) {
        BaseShareContent content = mShareMedia.get(platform);
        UMSsoHandler handler = SocializeConfig.getSsoHandler(platform);
        StringBuilder message = new StringBuilder("分享到").append(platform.getLabel());
        if (handler != null && handler.getAppId() != null) {
            message.append(" (appId ").append(handler.getAppId()).append(")");
        }
        message.append(": ");
        if (content != null) {
            message.append(content.describe());
            if (content.getTargetUrl() == null && handler != null && handler.getTargetUrl() != null) {
                message.append("  链接: ").append(handler.getTargetUrl());
            }
        } else {
            message.append(mShareContent);
        }
        Log.i(TAG, "[" + mDescriptor + "] " + message);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** Authorises the app with the platform's local account; the listener is told at once. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        Bundle value = new Bundle();
        value.putString("uid", account(platform)[0]);
        Log.i(TAG, "[" + mDescriptor + "] " + platform.getLabel() + " authorised uid " + value.getString("uid"));
        // The listener is told at once, on the calling thread. The SDK calls onStart first and
        // calls onComplete only after the platform's own authorisation returns.
        listener.onComplete(value, platform);
    }

    /** Gives the platform's local account: "uid", "screen_name", "profile_image_url". */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        String[] account = account(platform);
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", account[0]);
        info.put("screen_name", account[1]);
        info.put("profile_image_url", account[2]);
        // No status code comes with the info here; the SDK's UMDataListener.onComplete also takes
        // one.
        listener.onComplete(info);
    }

    private static String[] account(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return new String[] {QQ_UID, QQ_NICKNAME, QQ_AVATAR};
            case SINA:
                return new String[] {SINA_UID, SINA_NICKNAME, SINA_AVATAR};
            default:
                throw new UnsupportedOperationException("the stand-in signs in with QQ or Sina only: " + platform);
        }
    }
}
