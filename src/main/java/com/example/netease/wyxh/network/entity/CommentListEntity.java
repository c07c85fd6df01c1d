package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.CommentModel;
import java.util.List;

/**
 * Response body of one page of an app's comments.
 */
public class CommentListEntity {
    /**
     * Null when the response has no comments field, so check before iterating.
     */
    List<CommentModel> comments;

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }
}
