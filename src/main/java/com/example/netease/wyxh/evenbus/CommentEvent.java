package com.example.netease.wyxh.evenbus;

/**
 * A comment to post: type (0 from the comment screens), text, the app it is on, and the vote
 * (1 like, -1 dislike, 0 none).
 */
public class CommentEvent {
    private int type;
    private String content;
    private int appid;
    private int islike;

    public CommentEvent(int type, String content, int appid, int islike) {
        this.type = type;
        this.content = content;
        this.appid = appid;
        this.islike = islike;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getAppid() {
        return appid;
    }

    public int getIslike() {
        return islike;
    }
}
