/*
 * Carries a finished download's save path and package name in the download-done broadcast; both
 * are copied once in the constructor and never change.
 */
package com.example.netease.wyxh.model;

import java.io.Serializable;

/**
 * 下载完成广播中携带的下载信息（DownloadInfo本身持有HttpHandler，不能序列化）。
 */
public class DownloadInfoSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileSavePath;

    private String packageName;

    public DownloadInfoSerializable(DownloadInfo downloadInfo) {
        this.fileSavePath = downloadInfo.getFileSavePath();
        this.packageName = downloadInfo.getPackageName();
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public String getPackageName() {
        return packageName;
    }
}
