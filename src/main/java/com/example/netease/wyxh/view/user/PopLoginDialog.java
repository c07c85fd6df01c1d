package com.example.netease.wyxh.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.evenbus.PopLoginChoseEvent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

/**
 * 登录弹窗 (layout dlg_login): QQ or Sina Weibo; the choice closes the dialog and is posted as a
 * PopLoginChoseEvent, which the screen turns into loginQQ / loginSina.
 */
public class PopLoginDialog {

    private final Dialog dialog;

    public PopLoginDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setTitle("登录");
        dialog.setContentView(R.layout.dlg_login);
        dialog.findViewById(R.id.qzoneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ and SINA are the SHARE_MEDIA values that PopLoginChoseEvent subscribers
                // receive.
                chose(SHARE_MEDIA.QQ);
            }
        });
        dialog.findViewById(R.id.weiboBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chose(SHARE_MEDIA.SINA);
            }
        });
    }

    private void chose(SHARE_MEDIA platform) {
        // The dialog closes first, then the choice is posted to every PopLoginChoseEvent
        // subscriber.
        dialog.dismiss();
        EventBus.getDefault().post(new PopLoginChoseEvent(platform));
    }

    public void show() {
        dialog.show();
    }
}
