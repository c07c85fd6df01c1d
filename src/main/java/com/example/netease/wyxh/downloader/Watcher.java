/*
 * Adapts java.util.Observer callbacks to notifyDownloadDataChange, passing only the data argument
 * and dropping the Observable.
 */
package com.example.netease.wyxh.downloader;

import java.util.Observable;
import java.util.Observer;

/**
 * 下载任务进度状态更新观察接口类
 */
public abstract class Watcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        notifyDownloadDataChange(data);
    }

    //下载进度变化通知实现
    public abstract void notifyDownloadDataChange(Object data);
}
