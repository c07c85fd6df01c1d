/*
 * Serializable bean for one special: a numeric id, title, description, picture string and its list
 * of SimpleAppModel entries. The accessors pass values straight through. getApps returns the
 * stored list itself, so changes made through it alter this object, and it is null until setApps
 * is called.
 */
package com.example.netease.wyxh.model;

import java.io.Serializable;
import java.util.List;

public class SimpleSpecialModel implements Serializable {
    int id;
    String special_title;
    String special_desc;
    String special_picture;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpecial_title() {
        return special_title;
    }

    public void setSpecial_title(String special_title) {
        this.special_title = special_title;
    }

    public String getSpecial_desc() {
        return special_desc;
    }

    public void setSpecial_desc(String special_desc) {
        this.special_desc = special_desc;
    }

    public String getSpecial_picture() {
        return special_picture;
    }

    public void setSpecial_picture(String special_picture) {
        this.special_picture = special_picture;
    }

    public List<SimpleAppModel> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppModel> apps) {
        this.apps = apps;
    }

    List<SimpleAppModel> apps;
}
