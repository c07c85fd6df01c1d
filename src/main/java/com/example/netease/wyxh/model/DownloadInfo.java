/*
 * Holds one download: where it comes from and where it goes, the app it belongs to, its last known
 * state and byte counts, and the transfer now running for it. DownloadManager creates and saves
 * these records, and its ManagerCallBack updates state, length and progress as events arrive.
 */
package com.example.netease.wyxh.model;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一条下载记录，由DbUtils保存在DownloadInfo表中；handler是正在进行的传输，不存入数据库。
 */
public class DownloadInfo {

    /**
     * No setter: DbUtils saveBindingId fills it when the row is first written.
     */
    private long id;

    /**
     * One of the xUtils HttpHandler states, such as WAITING, LOADING, SUCCESS or CANCELLED.
     */
    private HttpHandler.State state;

    /**
     * Bytes downloaded so far; with fileLength it gives the fraction, e.g. 262144 of 1048576 is
     * 25%.
     */
    private long progress;

    private long fileLength;

    private String downloadUrl;

    private String fileName;

    /**
     * Both the download target and the file removeDownload deletes.
     */
    private String fileSavePath;

    private String packageName;

    private String iconUrl;

    private int appId;

    private int installState;

    /**
     * Passed to HttpUtils.download on the first start and on every resume.
     */
    private boolean autoResume;

    private boolean autoRename;

    /**
     * Replaced on each resume and cleared on removal; ManagerCallBack compares its request
     * callback with itself to decide whether an event still belongs to this record.
     */
    private transient HttpHandler<File> handler;

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setInstallState(int installState) {
        this.installState = installState;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }
}
