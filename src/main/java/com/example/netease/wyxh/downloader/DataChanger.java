/*
 * Single shared Observable for download records: postStatus flags a change and passes the
 * DownloadInfo to every registered observer as the update argument.
 */
package com.example.netease.wyxh.downloader;

import com.example.netease.wyxh.model.DownloadInfo;

import java.util.Observable;

/**
 * 下载数据变化的被观察者（单例）：每次下载状态或进度变化都把对应的DownloadInfo通知给所有观察者。
 */
public class DataChanger extends Observable {

    private static DataChanger instance;

    private DataChanger() {
    }

    public static synchronized DataChanger getInstance() {
        if (instance == null) {
            instance = new DataChanger();
        }
        return instance;
    }

    public void postStatus(DownloadInfo downloadInfo) {
        // Without the changed flag, notifyObservers does nothing.
        setChanged();
        notifyObservers(downloadInfo);
    }
}
