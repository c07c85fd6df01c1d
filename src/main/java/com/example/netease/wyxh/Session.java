/*
 * Holds market state that screens share for one application: the installed package names, the apps
 * that have an update, and access to the download manager. The installed list is a snapshot taken
 * when the session is built. Callers reach the session through get, which builds a new session,
 * and so rereads the packages, only when none exists or the application context has changed. After
 * that, the add and remove methods must keep both collections current by hand as packages come and
 * go.
 */
package com.example.netease.wyxh;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.MarketUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One per application (a new application gets a new Session): the installed package names, the apps with an update (keyed by package
 * name) and the download manager.
 */
public class Session {

    private static Session mInstance;

    private Context mContext;

    /**
     * 已安装应用的包名
     */
    private ArrayList<String> mInstalledApps;

    /**
     * 可更新的应用, 以包名为键
     */
    private HashMap<String, SimpleAppModel> mUpdateList = new HashMap<String, SimpleAppModel>();

    private Session(Context context) {
        mContext = context.getApplicationContext();
        mInstalledApps = new ArrayList<String>();
        for (PackageInfo packageInfo : MarketUtils.getInstalledPackages(mContext)) {
            mInstalledApps.add(packageInfo.packageName);
        }
    }

    /**
     * Synchronized so that two first calls on different threads cannot each build a session.
     */
    public static synchronized Session get(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new Session(context);
        }
        return mInstance;
    }

    public DownloadManager getDownloadManager() {
        return DownloadService.getDownloadManager(mContext);
    }

    /**
     * Returns the live list itself, so a caller's changes are the session's changes.
     */
    public ArrayList<String> getInstalledApps() {
        return mInstalledApps;
    }

    public void addInstalledApp(String packageName) {
        // Checks first, so a package reported twice is listed once.
        if (!mInstalledApps.contains(packageName)) {
            mInstalledApps.add(packageName);
        }
    }

    public void removeInstalledApp(String packageName) {
        mInstalledApps.remove(packageName);
    }

    public HashMap<String, SimpleAppModel> getUpdateList() {
        return mUpdateList;
    }

    public void addUpdate(SimpleAppModel simpleAppModel) {
        // A second update for the same package replaces the first, because the map key is its
        // app_bid.
        mUpdateList.put(simpleAppModel.getApp_bid(), simpleAppModel);
    }

    public void removeUpdate(String packageName) {
        mUpdateList.remove(packageName);
    }
}
