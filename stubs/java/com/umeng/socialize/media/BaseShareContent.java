/*
 * Stand-in for the umeng share SDK's BaseShareContent (com.umeng.socialize): what one platform
 * shares (text, title, link, image); describe() gives it as the stand-in's share panel reports it.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

    private String mShareContent;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mShareImage;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }

    /** The media of the content: here always its image. */
    public void setShareMedia(UMImage shareMedia) {
        mShareImage = shareMedia;
    }

    /** Title, text, link and image URL, those that are set, in a line. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        append(sb, "标题", mTitle);
        append(sb, "内容", mShareContent);
        append(sb, "链接", mTargetUrl);
        append(sb, "图片", mShareImage == null ? null : mShareImage.getImageUrl());
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value != null) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(name).append(": ").append(value);
        }
    }
}
