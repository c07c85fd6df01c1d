package com.example.netease.wyxh.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.database.MarketDatabase;
import com.example.netease.wyxh.fulaan.utils.PackageUtils;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.InstalledAppInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MarketUtils {

    private static final String PACKAGE_STR = "package:";

    /**
     * Opens the system installer for a finished download.
     */
    public static void InstallApk(Context context, DownloadInfo downloadInfo) {
        // The installer opens on the file at getFileSavePath(), so the download must already be
        // complete there.
        PackageUtils.installNormal(context, downloadInfo.getFileSavePath());
    }

    /**
     * The package name of a package broadcast's data string "package:&lt;name&gt;".
     */
    public static String convertPackageName(String dataString) {
        // Everything up to and including the first "package:" is dropped, so "package:com.a" gives
        // "com.a".
        return dataString.substring(dataString.indexOf(PACKAGE_STR) + PACKAGE_STR.length());
    }

    /**
     * A download count for display, in 万 from 10000 on, followed by the "downloads" label.
     */
    public static String conversionInstallNumber(Context context, long number) {
        if (number < 10000) {
            return number + context.getString(R.string.appdown);
        }
        // "0.#" keeps at most one decimal and drops a trailing zero. 12345 gives "1.2" and 10000
        // gives "1", each followed by the myriad and downloads strings.
        return new DecimalFormat("0.#").format(number / 10000.0) + context.getString(R.string.myriad)
                + context.getString(R.string.appdown);
    }

    /**
     * A byte count for display, e.g. "512B", "3.25KB", "12.40MB", "1.02GB".
     */
    public static String sizeFormat(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Dividing by a double keeps the fraction, so 3328 bytes gives "3.25KB".
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the comparison with
            // the long size is exact.
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * @return the installed app's info, or null when packageName is not installed
     */
    public static InstalledAppInfo getInstalledAppInfoByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 ask for no extra package data, only the fields toInstalledAppInfo reads.
            return toInstalledAppInfo(pm, pm.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the installed version code, -1 when packageName is not installed
     */
    public static int getInstalledAppVersionCodeByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // isAvailable relies on -1 meaning that the package is not installed.
            return -1;
        }
    }

    /**
     * The apps the user installed (system apps left out).
     */
    public static List<InstalledAppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<InstalledAppInfo> apps = new ArrayList<InstalledAppInfo>();
        for (PackageInfo packageInfo : getInstalledPackages(context)) {
            // FLAG_SYSTEM marks apps on the system image. Updated system apps keep it, so they are
            // left out as well.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(toInstalledAppInfo(pm, packageInfo));
            }
        }
        return apps;
    }

    private static InstalledAppInfo toInstalledAppInfo(PackageManager pm, PackageInfo packageInfo) {
        InstalledAppInfo info = new InstalledAppInfo();
        info.setPkgName(packageInfo.packageName);
        // loadLabel and loadIcon read each package's resources, so this is the costly step when
        // listing every app.
        info.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
        info.setVersionName(packageInfo.versionName);
        info.setVersionCode(packageInfo.versionCode);
        info.setIcon(packageInfo.applicationInfo.loadIcon(pm));
        return info;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public static boolean isAvailable(Context context, String packageName) {
        return getInstalledAppVersionCodeByPackageName(context, packageName) != -1;
    }

    /**
     * The "auto install" setting (SettingActivity) is on.
     */
    public static boolean isDefaultInstall(Context context) {
        // Only a stored 1 counts as on. Any other value means off.
        return new MarketDatabase.Setting_Service(context).select(Constants.SETTING_AUTO_INSTALL) == 1;
    }

    /**
     * The root silent install setting (SettingActivity) is on.
     */
    public static boolean isRootAutoInstall(Context context) {
        return new MarketDatabase.Setting_Service(context).select(Constants.SETTING_ROOT_AUTO_INSTALL) == 1;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network when this is null. A network that is still connecting counts
        // as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Whether the device has an su binary.
     */
    public static boolean isRoot() {
        // Only these two paths are checked, so an su binary anywhere else is not found.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /**
     * Starts the app by its launch intent; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Opens the system settings page of an installed app.
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        // The data uri "package:<name>" chooses which app's settings page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }
}
