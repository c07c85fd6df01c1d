/*
 * Carries apps and games as SimpleAppModel lists plus an int status, each with a plain getter and
 * setter. Status is 0 and both lists are null until they are set.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleAppModel;

import java.util.List;

public class SearchHomeEntity {
    List<SimpleAppModel> apps;
    List<SimpleAppModel> games;
    int status;

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }

    public List<SimpleAppModel> getGames() {
        return games;
    }

    public void setGames(List<SimpleAppModel> games) {
        this.games = games;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
