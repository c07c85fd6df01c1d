/*
 * Holds one page of apps as a single list; getApps returns null until the list has been set.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleAppModel;
import java.util.List;

/**
 * Response body of every paged app list.
 */
public class SimpleAppListEntity {
    List<SimpleAppModel> apps;

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }
}
