/*
 * Stand-in for the umeng share SDK's TencentWbShareContent (com.umeng.socialize.media):
 * the content shared to Tencent Weibo.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.TENCENT;
    }
}
