/*
 * Long-running Android service that owns the shared static DownloadManager and turns broadcasts
 * into download UI updates. A download-done broadcast carries a DownloadInfoSerializable, which
 * goes through mHandler to an InstallTask. Package added and removed broadcasts update the
 * Session's installed apps, then go through mHandler to each holder the manager returns for that
 * package. getDownloadManager starts the service when it is not running and builds the manager
 * lazily; onCreate calls it so a service restarted by the system still has one. onDestroy
 * unregisters the receivers, then stops downloads and saves the list.
 */
package com.example.netease.wyxh.downloader;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.DownloadInfoSerializable;
import com.example.netease.wyxh.task.InstallTask;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class DownloadService extends Service {

    /**
     * 安装应用
     */
    private static final int INSTALL_APK = 1;

    /**
     * 安装完成
     */
    private static final int INSTALL_DONE = 2;

    /**
     * 卸载完成
     */
    private static final int UNINSTALL_DONE = 3;

    /**
     * 下载管理
     */
    private static DownloadManager DOWNLOAD_MANAGER;

    /**
     * 应用安装卸载前缀
     */
    private final static String PACKAGE_STR = "package:";

    /**
     * 下载完成广播只收本应用（同签名）发出的
     */
    private final static String DOWNLOAD_DONE_PERMISSION = "com.example.netease.wyxh.permission.DOWNLOAD_DONE";

    /**
     * 消息处理器
     */
    private Handler mHandler = new Handler() {
        // new Handler() binds to the Looper of the thread that built the service, normally the
        // main thread, so holders are updated there. The receivers post here instead of acting
        // directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case INSTALL_APK:   //安装
                    // The download receiver posts INSTALL_APK only with a non-null
                    // DownloadInfoSerializable as obj, so this cast holds for those messages.
                    DownloadInfoSerializable downloadInfo = (DownloadInfoSerializable) msg.obj;
                    new InstallTask(DownloadService.this, downloadInfo).execute();
                    break;

                case INSTALL_DONE:   //安装完成

                    if (bundle != null) {
                        // 通过通知修改UI
                        List<BaseDownloadHolder> list = DOWNLOAD_MANAGER.getBaseDownloadHolder(bundle.getString("packageName"));

                        // Each holder for the package is told INSTALL first. Then, if the manager
                        // still tracks info for that package, its install state is marked done and
                        // the open-app notification is shown.
                        if (list.size() > 0) {
                            for (BaseDownloadHolder baseDownloadHolder : list) {
                                baseDownloadHolder.updateUI(BaseDownloadHolder.UpdateState.INSTALL, bundle.getString("packageName"));
                            }
                        }
                        DownloadInfo info;
                        if ((info = DOWNLOAD_MANAGER.getDownloadInfo(bundle.getString("packageName"))) != null) {
                            info.setInstallState(Constants.STATUS_APK_INSTALL_DONE);
                            DOWNLOAD_MANAGER.showCustomOpenAppNotify(info);
                        }
                    }
                    break;

                case UNINSTALL_DONE:   //卸载完成

                    if (bundle != null) {
                        // 通过通知修改UI
                        List<BaseDownloadHolder> list = DOWNLOAD_MANAGER.getBaseDownloadHolder(bundle.getString("packageName"));

                        // Uninstall only updates holders; no DownloadInfo state or notification is
                        // touched, unlike the install path.
                        if (list.size() > 0) {
                            for (BaseDownloadHolder baseDownloadHolder : list) {
                                baseDownloadHolder.updateUI(BaseDownloadHolder.UpdateState.UNINSTALL, bundle.getString("packageName"));
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 文件下载状态广播接收器
     */
    private BroadcastReceiver mDownloadStatusReceiver = new BroadcastReceiver() {
        // Only the DOWNLOAD_DONE action is handled, and only when the extras hold a DownloadInfo
        // entry. Anything else is dropped without posting a message.
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.example.netease.wyxh.DOWNLOAD_DONE".equals(intent.getAction())) {
                // 下载完成
                Bundle bundle = intent.getExtras();

                if (bundle != null) {

                    DownloadInfoSerializable downloadInfo = (DownloadInfoSerializable) bundle.getSerializable("DownloadInfo");
                    if (downloadInfo != null) {
                        // Hands off to mHandler rather than starting InstallTask here, so the task
                        // is created on the handler's thread.
                        Message msg = mHandler.obtainMessage();
                        msg.what = INSTALL_APK;
                        msg.obj = downloadInfo;
                        mHandler.sendMessage(msg);
                    }
                }

            }

        }
    };

    /**
     * 应用包状态广播接收器
     */
    private BroadcastReceiver mPackageStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Session session = Session.get(context);
            String packageName;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {//安装
                packageName = intent.getDataString();
                // The data string looks like package:a.b.c, so indexOf gives 0 and adding the
                // prefix length 8 leaves a.b.c.
                packageName = packageName.substring(packageName.indexOf(PACKAGE_STR) + PACKAGE_STR.length());
                // Session is updated right away in the receiver; the holder update follows later
                // through mHandler.
                session.addInstalledApp(packageName);
                onAppInstallReceiver(context, packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {//卸载
                packageName = intent.getDataString();
                packageName = packageName.substring(packageName.indexOf(PACKAGE_STR) + PACKAGE_STR.length());
                session.removeInstalledApp(packageName);
                onAppRemoveReceiver(context, packageName);
            }
        }
    };

    /**
     * 获取DownloadManager, 如果没有service开启该service
     *
     * @param appContext
     * @return
     */
    public static DownloadManager getDownloadManager(Context appContext) {
        // startService returns at once, so the manager below is created right away whether or not
        // onCreate has run yet.
        if (!isServiceRunning(appContext)) {
            Intent downloadSvr = new Intent(appContext, DownloadService.class);
            appContext.startService(downloadSvr);
        }

        // The first caller's context builds the manager. Later calls return the same instance
        // whatever context they pass.
        if (DOWNLOAD_MANAGER == null) {
            DOWNLOAD_MANAGER = new DownloadManager(appContext);
        }

        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through
        // startService and the static manager.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 系统重启的service也要有下载管理
        getDownloadManager(getApplicationContext());
        //注册所有广播接收器
        registerAllReceiver();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        //取消注册所有广播接收器
        unregisterAllReceiver();
        // A DbException from stopping or backing up is only logged, and super.onDestroy still
        // runs. If stopAllDownload throws, the backup is skipped.
        if (DOWNLOAD_MANAGER != null) {
            try {
                DOWNLOAD_MANAGER.stopAllDownload();  //暂停所有任务
                DOWNLOAD_MANAGER.backupDownloadInfoList();   // 保存列表
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        super.onDestroy();
    }

    /**
     * service是否正在运行
     *
     * @param context
     * @return
     */
    public static boolean isServiceRunning(Context context) {
        // Asks the ActivityManager for up to Integer.MAX_VALUE running services and matches on the
        // fully qualified class name. A null or empty list counts as not running.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(
                    DownloadService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 注册广播接收器
     */
    private void registerAllReceiver() {
        // 1.download receiver
        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("com.example.netease.wyxh.DOWNLOAD_DONE");
        // Senders must hold DOWNLOAD_DONE_PERMISSION for the broadcast to reach this receiver. The
        // null scheduler makes onReceive run on the main thread.
        registerReceiver(mDownloadStatusReceiver, downloadIntentFilter, DOWNLOAD_DONE_PERMISSION, null);

        // 2.package receiver
        IntentFilter packageIntentFilter = new IntentFilter();
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);  //添加包
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);  //移除包
        // Package broadcasts carry a package: URI, so the filter needs the package data scheme or
        // they would not match.
        packageIntentFilter.addDataScheme("package");
        registerReceiver(mPackageStatusReceiver, packageIntentFilter);
    }

    /**
     * 取消注册Service中包含的Receiver
     */
    public void unregisterAllReceiver() {
        // Must pair with registerAllReceiver, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mDownloadStatusReceiver);
        unregisterReceiver(mPackageStatusReceiver);
    }

    /**
     * 收到安装应用广播
     *
     * @param context
     * @param packageName
     */
    private void onAppInstallReceiver(Context context, String packageName) {

        // Only the package name crosses to the handler, stored under packageName in the data
        // bundle, where INSTALL_DONE reads it back.
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        Message msg = mHandler.obtainMessage();
        msg.what = INSTALL_DONE;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 收到卸载应用广播
     *
     * @param context
     * @param packageName
     */
    private void onAppRemoveReceiver(Context context, String packageName) {

        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        Message msg = mHandler.obtainMessage();
        msg.what = UNINSTALL_DONE;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
