/*
 * Stand-in for the umeng share SDK's SHARE_MEDIA (com.umeng.socialize): the platforms the app
 * shares to and signs in with, each with the name the stand-in's share panel shows.
 */
package com.umeng.socialize.bean;

/**
 * Fewer platforms than the SDK's SHARE_MEDIA, which also lists Renren, Douban and Facebook.
 */
public enum SHARE_MEDIA {
    QQ("QQ"),
    QZONE("QQ空间"),
    SINA("新浪微博"),
    TENCENT("腾讯微博"),
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    TWITTER("Twitter"),
    SMS("短信"),
    EMAIL("邮件");

    private final String mLabel;

    SHARE_MEDIA(String label) {
        mLabel = label;
    }

    /** The name shown in the share panel. */
    public String getLabel() {
        return mLabel;
    }
}
