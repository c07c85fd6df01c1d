/*
 * Serializable bean for one info entry: id, title, time, URL and picture, all held as strings and
 * passed through the accessors unchanged, so no value is parsed or checked here.
 */
package com.example.netease.wyxh.model;

import java.io.Serializable;

public class SimpleInfoModel implements Serializable{
    String id;
    String info_title;
    String info_time;
    String info_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getInfo_time() {
        return info_time;
    }

    public void setInfo_time(String info_time) {
        this.info_time = info_time;
    }

    public String getInfo_url() {
        return info_url;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
    }

    public String getInfo_picture() {
        return info_picture;
    }

    public void setInfo_picture(String info_picture) {
        this.info_picture = info_picture;
    }

    /**
     * Like the other fields, null until its setter is called.
     */
    String info_picture;
}
