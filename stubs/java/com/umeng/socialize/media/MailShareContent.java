/*
 * Stand-in for the umeng share SDK's MailShareContent (com.umeng.socialize.media):
 * the content sent by e-mail.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.EMAIL;
    }
}
