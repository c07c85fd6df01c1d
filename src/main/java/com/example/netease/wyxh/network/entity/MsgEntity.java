package com.example.netease.wyxh.network.entity;

/**
 * Response body of a post (comment, report); code 0 means accepted.
 */
public class MsgEntity {
    /**
     * Defaults to 0 when the field is absent, which reads as accepted.
     */
    int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
