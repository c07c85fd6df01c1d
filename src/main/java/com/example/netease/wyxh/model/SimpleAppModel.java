/*
 * Serializable bean for one app record: identifiers, display text, size, icon and download-URL
 * strings, pictures, user and client-app objects, plus a download state. Most accessors read and
 * write fields directly. getApp_desc and getApp_durl Base64-decode the stored value instead, so
 * their setters take the encoded form and their getters return plain text. Serializing an instance
 * also writes the pictures, user and capp objects, which fails with NotSerializableException
 * unless their classes are Serializable too.
 */
package com.example.netease.wyxh.model;

import android.util.Base64;

import com.lidroid.xutils.http.HttpHandler;

import java.io.Serializable;
import java.util.List;

public class SimpleAppModel implements Serializable{
    private long id;
    /**
     * Starts at -1 until setDid is called.
     */
    long did=-1l;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getApp_update_time() {
        return app_update_time;
    }

    public void setApp_update_time(long app_update_time) {
        this.app_update_time = app_update_time;
    }

    long app_update_time;

    public List<SimplePictureModel> getPictures() {
        return pictures;
    }

    public void setPictures(List<SimplePictureModel> pictures) {
        this.pictures = pictures;
    }

    List<SimplePictureModel> pictures;

    SimpleUserModel user;

    public SimpleUserModel getUser() {
        return user;
    }

    public void setUser(SimpleUserModel user) {
        this.user = user;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    int app_id;

    public String getApp_bid() {
        return app_bid;
    }

    public void setApp_bid(String app_bid) {
        this.app_bid = app_bid;
    }

    String app_bid;
    String app_name;
    String app_size;
    String app_icon;
    String app_version;
    String app_desc;
    String app_seo_title;
    String app_durl;
    long app_down;
    String ad_picture;

    public String getApp_update_desc() {
        return app_update_desc;
    }

    public void setApp_update_desc(String app_update_desc) {
        this.app_update_desc = app_update_desc;
    }

    String app_update_desc;

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    int versioncode;

    public SimpleClientAppModel getCapp() {
        return capp;
    }

    public void setCapp(SimpleClientAppModel capp) {
        this.capp = capp;
    }

    SimpleClientAppModel capp;


    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_desc() {
        String t_app_desc="";
        try {
           // Decodes with the default alphabet and builds the string with the platform charset; a
           // stored "aGk=" yields "hi". A null field or malformed input throws inside the try, and
           // the method returns an empty string without logging.
           t_app_desc=  new String(Base64.decode(app_desc, Base64.DEFAULT));
        }catch (Exception e){}
        
        return t_app_desc;
    }

    /**
     * Stores the encoded form as given; getApp_desc decodes on every call, so a set followed by a
     * get returns decoded text, not the argument.
     */
    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public String getApp_seo_title() {
        return app_seo_title;
    }

    public void setApp_seo_title(String app_seo_title) {
        this.app_seo_title = app_seo_title;
    }

    public String getApp_durl() {
        String t_app_durl="";
        try {
            // Same decoding as getApp_desc, but a failure is printed as a stack trace before the
            // empty string is returned.
            t_app_durl=  new String(Base64.decode(app_durl, Base64.DEFAULT));
        }catch (Exception e){
            e.printStackTrace();
        }
        return t_app_durl ;
    }

    public void setApp_durl(String app_durl) {
        this.app_durl = app_durl;
    }

    public long getApp_down() {
        return app_down;
    }

    public void setApp_down(long app_down) {
        this.app_down = app_down;
    }

    public String getAd_picture() {
        return ad_picture;
    }

    public void setAd_picture(String ad_picture) {
        this.ad_picture = ad_picture;
    }

    int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public HttpHandler.State getHttpState() {
        return httpState;
    }

    public void setHttpState(HttpHandler.State httpState) {
        this.httpState = httpState;
    }

    /**
     * Begins as NOINIT until setHttpState replaces it.
     */
    HttpHandler.State httpState = HttpHandler.State.NOINIT;

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }
}
