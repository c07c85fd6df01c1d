package com.example.netease.wyxh.evenbus;

/**
 * A comment to post: text, the app it is on, and the vote (1 like, -1 dislike, 0 none). The
 * type the screens pass (0) is not kept: MarketAPI.addComment always posts type 0.
 */
public class CommentEvent {
    private String content;
    private int appid;
    private int islike;

    /**
     * type is accepted but discarded. islike is stored unchecked, so any int passes.
     */
    public CommentEvent(int type, String content, int appid, int islike) {
        this.content = content;
        this.appid = appid;
        this.islike = islike;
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
