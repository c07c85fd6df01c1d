package com.example.netease.wyxh.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.example.netease.wyxh.R;

/**
 * Subscribe button for an app's author (layout view_subscribe_view): "订阅" until tapped, then
 * "已订阅". The app keeps no subscriptions, so setting another author shows "订阅" again.
 */
public class SubscribeView extends FrameLayout {

    /**
     * Exactly one of these two is visible at a time, and showSubscribed sets both together.
     */
    private final View subscribeBtn;
    private final View subscribeAlready;
    private int uid;

    public SubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_subscribe_view, this);
        subscribeBtn = findViewById(R.id.video_subscribe_btn);
        subscribeAlready = findViewById(R.id.video_subscribe_already);
        subscribeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscribed(true);
            }
        });
    }

    /** The author this button subscribes to. */
    public void setUid(int uid) {
        // Only a different author resets the button. Repeating the same uid keeps "已订阅". uid
        // starts at 0, so setUid(0) on a new view changes nothing.
        if (this.uid != uid) {
            this.uid = uid;
            showSubscribed(false);
        }
    }

    private void showSubscribed(boolean subscribed) {
        subscribeBtn.setVisibility(subscribed ? GONE : VISIBLE);
        subscribeAlready.setVisibility(subscribed ? VISIBLE : GONE);
    }
}
