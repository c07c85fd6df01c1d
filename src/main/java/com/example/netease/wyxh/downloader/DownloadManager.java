/*
 * Keeps the download records in a list mirrored to a DbUtils table and starts each transfer
 * through HttpUtils with a ManagerCallBack bound to one record. That callback writes each state
 * and progress change into the record, saves it, posts it to DataChanger and then hands it to the
 * screen's DownloadRequestCallBack. A record's handler marks its live transfer: resuming swaps in
 * a new handler and removing clears it, so isCurrent turns away events from the old transfer.
 */
package com.example.netease.wyxh.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.DownloadInfoSerializable;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载管理：下载列表保存在数据库中，每个传输由ManagerCallBack记录状态和进度。
 */
public class DownloadManager {

    /**
     * Shared as is with callers of getDownloadInfoList and read by isCurrent; it is not null after
     * the constructor.
     */
    private List<DownloadInfo> downloadInfoList;

    /**
     * 按包名保存的界面行（安装、卸载、删除时通知它们）
     */
    private HashMap<String, List<BaseDownloadHolder>> holderMap = new HashMap<String, List<BaseDownloadHolder>>();

    private Context mContext;
    private DbUtils db;

    public DownloadManager(Context appContext) {
        mContext = appContext.getApplicationContext();
        db = DbUtils.create(mContext);
        try {
            // No handler is set on the records read here; resumeDownload gives an existing record
            // one.
            downloadInfoList = db.findAll(DownloadInfo.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        // A failed read leaves the list null, and findAll may also return null; either way the
        // manager starts with an empty list.
        if (downloadInfoList == null) {
            downloadInfoList = new ArrayList<DownloadInfo>();
        }
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    /**
     * 按列表位置取下载信息
     */
    public DownloadInfo getDownloadInfo(int position) {
        return downloadInfoList.get(position);
    }

    /**
     * 按下载id取下载信息
     */
    public DownloadInfo getDownloadInfo(long id) {
        // Linear scan; the first record with this id wins, and null means none, for example after
        // removeDownload.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getId() == id) {
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * 按包名取下载信息
     */
    public DownloadInfo getDownloadInfo(String packageName) {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Calling equals on the argument skips records whose package name is null but throws
            // on a null argument; with two records for one package, the earlier one in the list is
            // returned.
            if (packageName.equals(downloadInfo.getPackageName())) {
                return downloadInfo;
            }
        }
        return null;
    }

    public void addBaseDownloadHolder(String packageName, BaseDownloadHolder holder) {
        List<BaseDownloadHolder> list = holderMap.get(packageName);
        // The list for a package is created on first use; holders are not checked for duplicates,
        // so adding one twice makes it appear twice.
        if (list == null) {
            list = new ArrayList<BaseDownloadHolder>();
            holderMap.put(packageName, list);
        }
        list.add(holder);
    }

    public List<BaseDownloadHolder> getBaseDownloadHolder(String packageName) {
        List<BaseDownloadHolder> list = holderMap.get(packageName);
        if (list == null) {
            // This empty list is not put in the map, so adding to it registers nothing.
            return new ArrayList<BaseDownloadHolder>();
        }
        return list;
    }

    /**
     * 新建下载任务并开始下载
     *
     * @return 下载id
     */
    public long addNewDownload(String url, String fileName, String target, int appId, String packageName, String iconUrl,
                               boolean autoResume, boolean autoRename, DownloadRequestCallBack callback) throws DbException {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(target);
        downloadInfo.setAppId(appId);
        downloadInfo.setPackageName(packageName);
        downloadInfo.setIconUrl(iconUrl);
        downloadInfo.setAutoResume(autoResume);
        downloadInfo.setAutoRename(autoRename);
        downloadInfo.setState(HttpHandler.State.WAITING);
        // saveBindingId writes the row and fills in id, so getId below and every later
        // saveOrUpdate refer to this row.
        db.saveBindingId(downloadInfo);
        // Added to the list before the transfer starts: until setHandler runs, isCurrent finds no
        // handler and falls back to list membership, so an early onStart still counts.
        downloadInfoList.add(downloadInfo);

        HttpUtils http = new HttpUtils();
        HttpHandler<File> handler = http.download(url, target, autoResume, autoRename,
                new ManagerCallBack(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        // The WAITING state saved above is replaced by the state the handler reports now and saved
        // again.
        downloadInfo.setState(handler.getState());
        db.saveOrUpdate(downloadInfo);
        return downloadInfo.getId();
    }

    /**
     * 继续下载：新的传输从已下载的字节处接着下载
     */
    public void resumeDownload(DownloadInfo downloadInfo, DownloadRequestCallBack callback) throws DbException {
        // 新的传输接着通知跟着旧传输的界面行
        HttpHandler<File> replaced = downloadInfo.getHandler();
        // Every handler made here sits on a ManagerCallBack, which makes the cast hold; the new
        // callback then also notifies the observers of the old one. With a null callback, nothing
        // is carried over.
        if (replaced != null && callback != null) {
            callback.addObservers(((ManagerCallBack) replaced.getRequestCallBack()).getBaseCallBack());
        }
        HttpUtils http = new HttpUtils();
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
                downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
        // From here on the old ManagerCallBack no longer matches the handler's callback, so
        // isCurrent drops its late events.
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        db.saveOrUpdate(downloadInfo);
    }

    /**
     * 删除下载记录和已下载的文件
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null) {
            // The handler is cleared and the record dropped from the list before the row is
            // deleted; with both gone, isCurrent returns false and the cancelled transfer's events
            // cannot save the record back.
            handler.cancel();
            downloadInfo.setHandler(null);
        }
        downloadInfoList.remove(downloadInfo);
        db.delete(downloadInfo);
        File file = new File(downloadInfo.getFileSavePath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The handler is kept, so its ManagerCallBack stays current and its onCancelled records
     * CANCELLED again and posts it; the state is set even when there is no handler.
     */
    public void stopDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null) {
            handler.cancel();
        }
        downloadInfo.setState(HttpHandler.State.CANCELLED);
        db.saveOrUpdate(downloadInfo);
    }

    public void stopAllDownload() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            HttpHandler.State state = downloadInfo.getState();
            // Only transfers still waiting or running are cancelled; a SUCCESS, FAILURE or
            // CANCELLED record keeps its state.
            if (handler != null && (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
                    || state == HttpHandler.State.LOADING)) {
                handler.cancel();
                downloadInfo.setState(HttpHandler.State.CANCELLED);
            }
        }
        db.saveOrUpdateAll(downloadInfoList);
    }

    /**
     * Saves every record as it stands, such as its latest progress, without touching any transfer.
     */
    public void backupDownloadInfoList() throws DbException {
        db.saveOrUpdateAll(downloadInfoList);
    }

    /**
     * 应用安装完成后的通知，点击打开该应用
     */
    public void showCustomOpenAppNotify(DownloadInfo downloadInfo) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(downloadInfo.getPackageName());
        // Null when the package has no launcher activity or is not installed; then no notification
        // is shown.
        if (intent == null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(downloadInfo.getFileName())
                .setContentText(mContext.getString(R.string.download_install_done))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is a constant, so each install-done notification replaces the previous one.
        notificationManager.notify(Constants.FLAG_NOTIFICATION_INSTALL_DONE, notification);
    }

    /**
     * 管理器自己的下载回调：把状态和进度写入DownloadInfo和数据库，通知DataChanger，再交给界面的回调。
     */
    public class ManagerCallBack extends RequestCallBack<File> {

        private DownloadInfo downloadInfo;
        private DownloadRequestCallBack baseCallBack;

        private ManagerCallBack(DownloadInfo downloadInfo, DownloadRequestCallBack baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        public DownloadRequestCallBack getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(DownloadRequestCallBack baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        /**
         * 暂停后又继续时旧传输迟到的事件、删除后被取消传输的事件，不再改写这条记录
         */
        private boolean isCurrent() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler == null) {
                return downloadInfoList.contains(downloadInfo);
            }
            return handler.getRequestCallBack() == this;
        }

        /**
         * A database failure is only logged and the change is still posted, so observers may see a
         * state the table does not hold.
         */
        private void save() {
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            DataChanger.getInstance().postStatus(downloadInfo);
        }

        @Override
        public void onStart() {
            if (!isCurrent()) {
                return;
            }
            downloadInfo.setState(HttpHandler.State.STARTED);
            // The record is updated and posted before the screen callback runs, so an observer
            // that reads the record sees the new values.
            save();
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (!isCurrent()) {
                return;
            }
            downloadInfo.setState(HttpHandler.State.LOADING);
            // total is the file length and current the bytes so far, e.g. 262144 of 1048576 is a
            // quarter done.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            save();
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if (!isCurrent()) {
                return;
            }
            downloadInfo.setState(HttpHandler.State.SUCCESS);
            save();
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
            // 下载完成，DownloadService收到后安装
            Intent intent = new Intent(Constants.BROADCAST_ACTION_DOWNLOAD_DONE);
            intent.putExtra(Constants.DOWNLOAD_INFO, new DownloadInfoSerializable(downloadInfo));
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (!isCurrent()) {
                return;
            }
            downloadInfo.setState(HttpHandler.State.FAILURE);
            save();
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            if (!isCurrent()) {
                return;
            }
            // Also reached after stopDownload or stopAllDownload while the handler still matches;
            // after removeDownload, isCurrent turns it away.
            downloadInfo.setState(HttpHandler.State.CANCELLED);
            save();
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }
    }
}
