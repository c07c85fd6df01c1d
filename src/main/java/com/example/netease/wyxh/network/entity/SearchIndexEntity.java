/*
 * Carries an int status and two SimpleAppModel lists, hots and keywords, each with a plain getter
 * and setter. The keywords list uses the same app model type as hots. Unset lists are null and
 * status is 0.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleAppModel;

import java.util.List;

public class SearchIndexEntity {
    int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    List<SimpleAppModel> hots;

    public List<SimpleAppModel> getHots() {
        return hots;
    }

    public void setHots(List<SimpleAppModel> hots) {
        this.hots = hots;
    }

    List<SimpleAppModel> keywords;

    public List<SimpleAppModel> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<SimpleAppModel> keywords) {
        this.keywords = keywords;
    }


}
