package com.example.netease.wyxh.model;

import java.io.Serializable;

/**
 * One screenshot of an app; picture is the image URL.
 */
public class SimplePictureModel implements Serializable {
    /**
     * Stored as given; it is null until set.
     */
    String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
