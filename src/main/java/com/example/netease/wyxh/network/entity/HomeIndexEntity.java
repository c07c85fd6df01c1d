/*
 * Groups five lists for one reply: apps, games and ads as SimpleAppModel, specials as
 * SimpleSpecialModel, and hots as SimpleInfoModel. Each field is package-private, and its setter
 * stores the given reference while its getter returns that same reference, so callers share the
 * list rather than a copy. Any list never set stays null, so readers must check before iterating.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleInfoModel;
import com.example.netease.wyxh.model.SimpleSpecialModel;

import java.util.List;

public class HomeIndexEntity {
    List<SimpleAppModel> apps;

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }

    List<SimpleAppModel> games;

    public List<SimpleAppModel> getGames() {
        return games;
    }

    public void setGames(List<SimpleAppModel> games) {
        this.games = games;
    }

    List<SimpleAppModel> ads;

    public List<SimpleAppModel> getAds() {
        return ads;
    }

    public void setAds(List<SimpleAppModel> ads) {
        this.ads = ads;
    }

    List<SimpleSpecialModel> specials;

    public List<SimpleSpecialModel> getSpecials() {
        return specials;
    }

    public void setSpecials(List<SimpleSpecialModel> specials) {
        this.specials = specials;
    }

    List<SimpleInfoModel> hots;

    public List<SimpleInfoModel> getHots() {
        return hots;
    }

    public void setHots(List<SimpleInfoModel> hots) {
        this.hots = hots;
    }
}
