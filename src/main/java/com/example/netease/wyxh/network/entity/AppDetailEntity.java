/*
 * Plain holder for the app detail response: the app itself, related apps and the newest comments,
 * each exposed through a getter and setter pair.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.CommentModel;
import com.example.netease.wyxh.model.SimpleAppModel;
import java.util.List;

/**
 * Response body of the app detail: the app, related apps and its latest comments.
 */
public class AppDetailEntity {
    SimpleAppModel app;
    /**
     * Each list stays null until it is set, so callers check before iterating.
     */
    List<SimpleAppModel> relates;
    List<CommentModel> comments;

    public SimpleAppModel getApp() {
        return app;
    }

    public void setApp(SimpleAppModel app) {
        this.app = app;
    }

    public List<SimpleAppModel> getRelates() {
        return relates;
    }

    public void setRelates(List<SimpleAppModel> relates) {
        this.relates = relates;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }
}
