package com.example.netease.wyxh.model;

import java.io.Serializable;
import java.util.List;

/**
 * An info (article) category with its latest articles; passed to InfoActivity as the "cate"
 * extra.
 */
public class SimpleInfoCateModel implements Serializable {
    int id;
    String cate_title;
    /**
     * Serializing the model as an extra also serializes this list, so SimpleInfoModel must be
     * Serializable. The list may be null.
     */
    List<SimpleInfoModel> infos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCate_title() {
        return cate_title;
    }

    public void setCate_title(String cate_title) {
        this.cate_title = cate_title;
    }

    public List<SimpleInfoModel> getInfos() {
        return infos;
    }

    public void setInfos(List<SimpleInfoModel> infos) {
        this.infos = infos;
    }
}
