/*
 * Base for UI holders that show one DownloadInfo and react to download and package state changes.
 * Subclasses supply updateUI, which gets an UpdateState and a package name, and refresh.
 * update(DownloadInfo) calls refresh after it replaces the held info. UpdateState maps each state
 * to an integer code and back.
 */
package com.example.netease.wyxh.downloader;

import com.example.netease.wyxh.model.DownloadInfo;

import java.util.Observer;

public abstract class BaseDownloadHolder implements Observer {

    public DownloadInfo downloadInfo;

    public enum UpdateState {
        NORMAL(-1),              //app默认状态
        DOWNLOAD(0),             //下载
        PAUSE(1),                //暂停
        RESUME(2),               //恢复
        FAILURE(3),              //下载失败
        CANCELLED(4),            //下载取消
        SUCCESS(5),              //下载成功
        INSTALL(6),              //安装中
        OPEN(7),                 //应用已安装，打开应用
        UNINSTALL(8),            //应用卸载
        REMOVE(9);               //删除应用

        private int value = 0;

        private UpdateState(int value) {
            this.value = value;
        }

        /**
         * Maps an integer code back to its state, so each constant's value() round-trips. Any code
         * outside -1 to 9, for example 42, falls through to FAILURE.
         */
        public static UpdateState valueOf(int value) {
            switch (value) {
                case -1:
                    return NORMAL;
                case 0:
                    return DOWNLOAD;
                case 1:
                    return PAUSE;
                case 2:
                    return RESUME;
                case 3:
                    return FAILURE;
                case 4:
                    return CANCELLED;
                case 5:
                    return SUCCESS;
                case 6:
                    return INSTALL;
                case 7:
                    return OPEN;
                case 8:
                    return UNINSTALL;
                case 9:
                    return REMOVE;

                default:
                    return FAILURE;
            }
        }

        public int value() {
            return this.value;
        }
    }

    public BaseDownloadHolder() {
    }

    public BaseDownloadHolder(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * 子类必须实现ui自身更新的实现方法。
     *
     * @param state
     * @param packageName
     */
    public abstract void updateUI(UpdateState state, String packageName);

    public abstract void refresh();

    /**
     * This overloads Observer.update(Observable, Object) rather than implementing it, so concrete
     * subclasses must still provide that method. The new info is stored before refresh so that
     * refresh reads it.
     */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        refresh();
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
