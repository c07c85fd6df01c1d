package com.example.netease.wyxh.fulaan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;

/**
 * Installs and uninstalls packages: through the system's installer and uninstaller screens, or
 * silently with {@code pm} as root.
 */
public class PackageUtils {

    /**
     * Opens the system installer for the apk at filePath.
     */
    public static void installNormal(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // Needed when context is not an activity, for example a service or the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Installs (or replaces) the apk at filePath with {@code pm install -r} run through su.
     */
    public static void installSilent(Context context, String filePath) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            // The trailing exit ends the su shell, so waitFor below returns.
            os.write(("pm install -r \"" + filePath + "\"\nexit\n").getBytes());
            os.flush();
            os.close();
            // A nonzero exit status, including denied root, is only logged. The caller gets no
            // result.
            if (process.waitFor() != 0) {
                Log.w("PackageUtils", "pm install failed for " + filePath);
            }
        } catch (Exception e) {
            // Failures such as a missing su binary are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Opens the system uninstaller for packageName.
     */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // Needed when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
