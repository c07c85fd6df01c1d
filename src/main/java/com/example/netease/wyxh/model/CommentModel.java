/*
 * Plain holder for one comment as read from a response, with accessors for each field.
 */
package com.example.netease.wyxh.model;

/**
 * One comment on an app: writer, text and vote (is_like: 1 like, -1 dislike, 0 none).
 */
public class CommentModel {
    /**
     * Only a setter exists here; the writer's own SimpleUserModel in user also carries a uid.
     */
    int uid;
    SimpleUserModel user;
    String content;
    int is_like;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public SimpleUserModel getUser() {
        return user;
    }

    public void setUser(SimpleUserModel user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }
}
