/*
 * Gathers the app's shared preference keys, storage paths, status codes, notification flags and
 * broadcast action names as compile-time constants, so every class that implements or references
 * this interface reads the same values.
 */
package com.example.netease.wyxh;

/**
 * Fields in an interface are implicitly public static final, so a class can implement this
 * interface to use these names unqualified.
 */
public interface Constants {

    public static final String IAPPV_SHAREPREFERENCES = "iappv_sharepreferences";

    public static final String ROOT_DIR = "/androidzs/";

    /**
     * Resolves to "/androidzs/app/". Because it is built from ROOT_DIR, changing the root moves
     * this folder and CACHE_PATH together.
     */
    public static final String DOWNLOAD_PATH = ROOT_DIR + "app/";

    public static final String CACHE_PATH = ROOT_DIR + "cache/";

    /**
     * The six STATUS_APK_ codes run from 0 to 5 with no gaps. They are plain ints, so nothing
     * keeps them apart from the download status codes below, which reuse the same numbers.
     */
    public static final int STATUS_APK_UNINSTALL = 0;

    public static final int STATUS_APK_INSTALL = 1;

    public static final int STATUS_APK_WAIT_INSTALL = 2;

    public static final int STATUS_APK_INSTALL_DONE = 3;

    public static final int STATUS_APK_UPDATE = 4;

    public static final int STATUS_APK_UNUPDATE = 5;

    public static final String SETTING_AUTO_INSTALL = "auto_install";

    public static final String SETTING_AUTO_UPDATE = "auto_update";

    public static final String SETTING_AUTO_DEL_PKG = "auto_del_pkg";

    public static final String SETTING_ROOT_AUTO_INSTALL = "root_auto_install";

    public static final String SETTING_RELATES_NOTIFY = "relates_notify";

    public static final String SETTING_APP_UPDATE_NOTIFY = "app_update_notify";

    /************************ download item status begin ***********************/
    /**
     * Normal
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * Pending
     */
    public static final int STATUS_PENDING = 1;
    /**
     * Downloading
     */
    public static final int STATUS_OF_DOWNLOADING = 1;
    /**
     * Paused
     */
    public static final int STATUS_OF_PAUSE = 2;
    /**
     * Complete
     */
    public static final int STATUS_OF_COMPLETE = 3;
    /**
     * Exception
     */
    public static final int STATUS_OF_EXCEPTION = 4;
    /**
     * Prepare
     */
    public static final int STATUS_OF_PREPARE = 5;
    /**
     * Initial
     */
    public static final int STATUS_OF_INITIAL = 0;
    /**
     * Ignored
     */
    public static final int STATUS_OF_IGNORE = 8;

    /**
     * STATUS_DOWNLOADED follows STATUS_OF_IGNORE, which is 8. STATUS_PENDING and
     * STATUS_OF_DOWNLOADING above both equal 1, and STATUS_NORMAL and STATUS_OF_INITIAL both equal
     * 0, so an int holding 1 or 0 cannot tell those pairs apart.
     */
    public static final int STATUS_DOWNLOADED = 9;

    public static final int STATUS_UPDATE = 10;
    /**
     * Installed
     */
    public static final int STATUS_INSTALLED = 11;
    /************************ download item status end ***********************/

    /************************ Notification flag begin ***********************/
    public static final int FLAG_NOTIFICATION_DOWNLOAD = 1;
    /**
     * With FLAG_NOTIFICATION_DOWNLOAD at 1, the six flags take the values 1 to 6 with no repeats,
     * so each one can be told apart when passed as an int.
     */
    public static final int FLAG_NOTIFICATION_UPDATE = 2;
    public static final int FLAG_NOTIFICATION_UPDATING = 3;
    public static final int FLAG_NOTIFICATION_CANCELALL = 4;
    public static final int FLAG_NOTIFICATION_WAITINGINSTALL = 5;
    public static final int FLAG_NOTIFICATION_INSTALL_DONE = 6;
    /************************
     * Notification flag end
     ***********************/

    public static final String SHARE_FILE_NAME = "com.example.netease.wyxh_temp";

    public static final String LAST_UPDATE_TIME = "last_update_time";

    public static final String DOWNLOAD_INFO = "DownloadInfo";

    /**
     * The trailing underscore matches the name of the subclass that AndroidAnnotations generates
     * for an annotated activity, here SplashActivity.
     */
    public static final String LAUNCHER_STR = "com.example.netease.wyxh.activity.SplashActivity_";
    public static final String FIRST_LAUNCHER = "first_launcher";

    public static final String APK_FILE_EXT = ".apk";

    public static final String KEY_PRODUCT_INFO = "info";
    public static final String KEY_PRODUCT_DESCRIPTION = "product_description";
    public static final String KEY_PRODUCT_NAME = "name";
    public static final String KEY_PRODUCT_ICON = "icon_url";
    public static final String KEY_PLACEHOLDER = "place_holder";

    // Broadcast Action
    public static final String BROADCAST_ACTION_DOWNLOAD_DONE = "com.example.netease.wyxh.DOWNLOAD_DONE";
    public static final String BROADCAST_ACTION_APP_UPDATE_DATADONE = "com.example.netease.wyxh.APP_UPDATE_DATADONE";

    public static final String BROADCAST_ACTION_REQUEST_SINGLE_UPDATE = "com.example.netease.wyxh.REQUEST_SINGLE_UPDATE";
    public static final String BROADCAST_ACTION_SINGLE_UPDATE_DONE = "com.example.netease.wyxh.SINGLE_UPDATE_DONE";

    public static final String BROADCAST_ACTION_UPDATE_ROOTSTATUS = "com.example.netease.wyxh.UPDATE_ROOTSTATUS";

    public static final String BROADCAST_ACTION_UPDATE_DATA_MERGE_DONE = "com.example.netease.wyxh.UPDATE_DATA_MERGE_DONE";

    /**
     * These two are the Android system broadcast actions sent when a package is installed or
     * removed. The app's own actions above are instead prefixed with its package name.
     */
    public static final String BROADCAST_SYS_ACTION_APPINSTALL = "android.intent.action.PACKAGE_ADDED";
    public static final String BROADCAST_SYS_ACTION_APPREMOVE = "android.intent.action.PACKAGE_REMOVED";

}
