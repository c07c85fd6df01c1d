package com.example.netease.wyxh.model;

/**
 * One search history entry, kept in its own DbUtils table; id is the row id that
 * saveBindingId assigns.
 */
public class SimpleKeywordModel {
    /**
     * No setter; it stays 0 until saveBindingId assigns the row id.
     */
    int id;
    String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
