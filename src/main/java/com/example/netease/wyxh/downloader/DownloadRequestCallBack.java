package com.example.netease.wyxh.downloader;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 界面一侧的下载回调：每个下载事件都通知它的观察者（列表行的BaseDownloadHolder）刷新。
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

    private final Notifier notifier = new Notifier();

    public void addObserver(Observer observer) {
        notifier.addObserver(observer);
    }

    @Override
    public void onStart() {
        notifier.notifyChange();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        notifier.notifyChange();
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        notifier.notifyChange();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        notifier.notifyChange();
    }

    @Override
    public void onCancelled() {
        notifier.notifyChange();
    }

    private static class Notifier extends Observable {
        void notifyChange() {
            setChanged();
            notifyObservers();
        }
    }
}
