/*
 * Holds two lists of SimpleAppModel, apps and ads, with plain getters and setters; both fields are
 * package-private and stay null until set.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleAppModel;

import java.util.List;

public class AppIndexEntity {

    List<SimpleAppModel> apps;

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }

    List<SimpleAppModel> ads;

    public List<SimpleAppModel> getAds() {
        return ads;
    }

    public void setAds(List<SimpleAppModel> ads) {
        this.ads = ads;
    }
}
