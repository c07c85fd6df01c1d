/*
 * Stand-in for the umeng share SDK's WeiXinShareContent (com.umeng.socialize.weixin.media):
 * the content shared to WeChat chats.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.WEIXIN;
    }
}
