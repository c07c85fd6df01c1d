/*
 * Screen-side callback that turns every transfer event into a bare update(null, null) on each
 * registered observer, so an observer reads the record's state itself. DownloadManager wraps it in
 * a ManagerCallBack, which saves the record before forwarding.
 */
package com.example.netease.wyxh.downloader;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 界面一侧的下载回调：每个下载事件都通知它的观察者（列表行的BaseDownloadHolder）刷新。
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

    /**
     * A copy-on-write list lets notifyChange iterate while observers are added, without
     * ConcurrentModificationException.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    public void addObserver(Observer observer) {
        // The equals-based check keeps an observer from being registered twice, also when
        // addObservers copies another callback's list.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * 继续下载时，被替换的回调（可为null）的观察者也由这个回调通知
     */
    void addObservers(DownloadRequestCallBack replaced) {
        if (replaced != null) {
            for (Observer observer : replaced.observers) {
                addObserver(observer);
            }
        }
    }

    @Override
    public void onStart() {
        notifyChange();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        notifyChange();
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        notifyChange();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        notifyChange();
    }

    @Override
    public void onCancelled() {
        notifyChange();
    }

    private void notifyChange() {
        for (Observer observer : observers) {
            observer.update(null, null);
        }
    }
}
