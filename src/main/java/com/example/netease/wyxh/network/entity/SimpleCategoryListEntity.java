/*
 * Holds the categories in one list, each with its first apps; getCategorys returns null until
 * setCategorys runs.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleCategoryModel;
import java.util.List;

/**
 * Response body of the app or game categories.
 */
public class SimpleCategoryListEntity {
    List<SimpleCategoryModel> categorys;

    public List<SimpleCategoryModel> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<SimpleCategoryModel> categorys) {
        this.categorys = categorys;
    }
}
