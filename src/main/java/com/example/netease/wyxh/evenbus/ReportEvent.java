package com.example.netease.wyxh.evenbus;

/**
 * A report on an app from the report dialog: who sends it, the free text ("other:contact") and
 * the checked reasons.
 */
public class ReportEvent {
    private int appid;
    private int uid;
    private String username;
    private String message;
    private String errors;

    /**
     * All values are stored unchecked. message and errors are not parsed here, so their format is
     * set by the sender.
     */
    public ReportEvent(int appid, int uid, String username, String message, String errors) {
        this.appid = appid;
        this.uid = uid;
        this.username = username;
        this.message = message;
        this.errors = errors;
    }

    public int getAppid() {
        return appid;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getErrors() {
        return errors;
    }
}
