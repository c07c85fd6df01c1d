/*
 * Stand-in for the umeng share SDK's SmsHandler (com.umeng.socialize): the SMS handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {

    public SmsHandler() {
        super(null);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.SMS;
    }
}
