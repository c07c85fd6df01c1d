package com.example.netease.wyxh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.evenbus.LoginSuccessEvent;
import com.example.netease.wyxh.model.SimpleUserModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Base of every screen: registered with the EventBus from create to destroy, full screen unless a
 * subclass clears isFull before super.onCreate, and the QQ / Sina sign-in.
 */
public class BaseFragmentActivity extends Activity {

    /** Full screen (no status bar); read in onCreate. */
    protected boolean isFull = true;

    private final UMSocialService mLoginController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so a subclass must clear isFull before it calls
        // super.onCreate.
        if (isFull) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // EventBus refuses a subscriber with no onEvent method; the empty
        // onEvent(LoginSuccessEvent) below gives every subclass one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in onCreate, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Told after a sign-in has set the user; screens that show the user override it. */
    public void onEvent(LoginSuccessEvent event) {
    }

    public void loginQQ() {
        login(SHARE_MEDIA.QQ);
    }

    public void loginSina() {
        login(SHARE_MEDIA.SINA);
    }

    /**
     * Authorises with the platform, reads its account into UserConfig and posts
     * LoginSuccessEvent.
     */
    private void login(SHARE_MEDIA media) {
        mLoginController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Only completed authorisation fetches the account; other outcomes post no event.
                mLoginController.getPlatformInfo(BaseFragmentActivity.this, platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onComplete(Map<String, Object> info) {
                        SimpleUserModel user = new SimpleUserModel();
                        // valueOf lets a uid given as a number or a string both parse; a uid that
                        // is not a whole number throws NumberFormatException.
                        user.setUid(Integer.parseInt(String.valueOf(info.get("uid"))));
                        user.setNickname((String) info.get("screen_name"));
                        user.setAvatar((String) info.get("profile_image_url"));
                        // The user is stored before the event is posted, so subscribers read the
                        // new user from UserConfig.
                        UserConfig.setUser(user);
                        EventBus.getDefault().post(new LoginSuccessEvent());
                    }
                });
            }
        });
    }
}
