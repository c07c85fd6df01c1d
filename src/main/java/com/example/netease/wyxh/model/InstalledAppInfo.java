/*
 * Plain holder for one installed package's name, label, version and icon, filled through setters;
 * nothing is computed here.
 */
package com.example.netease.wyxh.model;

import android.graphics.drawable.Drawable;

/**
 * An app installed on the device, as the installed list and the update request read it.
 */
public class InstalledAppInfo {
    /**
     * The fields are package-private, so classes in this package can set them without the setters.
     */
    String pkgName;
    String appName;
    String versionName;
    /**
     * The integer version, as opposed to versionName, the display string.
     */
    int versionCode;
    Drawable icon;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
