package com.example.netease.wyxh.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category of apps or games with the first apps it holds; passed to CategoryActivity as the
 * "category" extra.
 */
public class SimpleCategoryModel implements Serializable {
    int id;
    String category_title;
    /**
     * Serializing the model as an extra also serializes this list, so SimpleAppModel must be
     * Serializable. The list may be null.
     */
    List<SimpleAppModel> apps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }
}
