package com.example.netease.wyxh.model;

import java.io.Serializable;

/**
 * A user: the author shown on an app detail, a comment's writer, and the signed-in account
 * (UserConfig).
 */
public class SimpleUserModel implements Serializable {
    /**
     * Defaults are uid 0 and a null nickname and avatar. Nothing here checks whether the user is
     * signed in.
     */
    int uid;
    String nickname;
    String avatar;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
