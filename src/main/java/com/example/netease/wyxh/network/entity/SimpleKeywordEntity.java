package com.example.netease.wyxh.network.entity;

import java.util.List;

/**
 * Response body of the hot keywords and of the search hints: plain strings.
 */
public class SimpleKeywordEntity {
    /**
     * Plain strings, not SimpleKeywordModel rows. Null when the field is absent.
     */
    List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
