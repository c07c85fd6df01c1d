package com.example.netease.wyxh.util;

import android.os.Environment;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.model.SimpleAppModel;

import java.io.File;

/**
 * Where downloaded files are kept on external storage.
 */
public class ConfigCache {

    /**
     * The apk path of an app: external storage + Constants.DOWNLOAD_PATH + package name + ".apk".
     * The folder is created when missing.
     */
    public static String getDownloadPath(SimpleAppModel simpleAppModel) {
        // The same getApp_bid() always maps to the same file, so a second download of an app lands
        // on the first one's path.
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.DOWNLOAD_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, simpleAppModel.getApp_bid() + Constants.APK_FILE_EXT).getAbsolutePath();
    }
}
