/*
 * Holds the info categories in one list, each with its latest articles; getCates returns null
 * until set.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleInfoCateModel;
import java.util.List;

/**
 * Response body of the info categories.
 */
public class SimpleInfoCateListEntity {
    List<SimpleInfoCateModel> cates;

    public List<SimpleInfoCateModel> getCates() {
        return cates;
    }

    public void setCates(List<SimpleInfoCateModel> cates) {
        this.cates = cates;
    }
}
