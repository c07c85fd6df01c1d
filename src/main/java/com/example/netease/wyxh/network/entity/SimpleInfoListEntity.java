package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleInfoModel;
import java.util.List;

/**
 * Response body of one page of a category's infos.
 */
public class SimpleInfoListEntity {
    /**
     * Null when the response omits the field, so check before iterating.
     */
    List<SimpleInfoModel> infos;

    public List<SimpleInfoModel> getInfos() {
        return infos;
    }

    public void setInfos(List<SimpleInfoModel> infos) {
        this.infos = infos;
    }
}
