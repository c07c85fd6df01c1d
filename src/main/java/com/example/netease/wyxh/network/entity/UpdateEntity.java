package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleAppModel;
import java.util.List;

/**
 * Response body of the update check: the apps that have a newer version.
 */
public class UpdateEntity {
    /**
     * Lists only apps that have a newer version, so an empty list means none.
     */
    List<SimpleAppModel> apps;

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }
}
