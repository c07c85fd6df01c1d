/*
 * Holds one page of specials as a single list; getSpecials returns null until setSpecials runs.
 */
package com.example.netease.wyxh.network.entity;

import com.example.netease.wyxh.model.SimpleSpecialModel;
import java.util.List;

/**
 * Response body of one page of specials.
 */
public class SimpleSpecialListEntity {
    List<SimpleSpecialModel> specials;

    public List<SimpleSpecialModel> getSpecials() {
        return specials;
    }

    public void setSpecials(List<SimpleSpecialModel> specials) {
        this.specials = specials;
    }
}
