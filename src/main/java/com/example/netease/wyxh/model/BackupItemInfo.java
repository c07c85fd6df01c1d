/*
 * Holds one app's display data in public fields with no behavior: name, version name and code as
 * strings, size as a long, and an icon Drawable.
 */
package com.example.netease.wyxh.model;

import android.graphics.drawable.Drawable;

public class BackupItemInfo {
    public String appName;

    public String appVerName;

    public long appSize;

    public String appVerCode;

    public Drawable appIcon;
}
