/*
 * Installs a downloaded package file off the main thread. When the root auto-install setting is on
 * and the device is rooted, it calls the silent installer; otherwise it calls the normal installer
 * with the file's save path.
 */
package com.example.netease.wyxh.task;

import android.content.Context;
import android.os.AsyncTask;

import com.example.netease.wyxh.fulaan.utils.PackageUtils;
import com.example.netease.wyxh.model.DownloadInfoSerializable;
import com.example.netease.wyxh.util.MarketUtils;
import com.example.netease.wyxh.util.UIUtils;

public class InstallTask extends AsyncTask<Void ,Void, Void> {


    private Context context;
    private DownloadInfoSerializable downloadInfo;

    public InstallTask(Context context , DownloadInfoSerializable downloadInfo){
        this.context = context;
        this.downloadInfo = downloadInfo;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A null download info makes the task do nothing and return null.
        if(downloadInfo != null){
            // Both checks must pass for the silent path; if either fails, the normal installer is
            // used.
            if(MarketUtils.isRootAutoInstall(context) && MarketUtils.isRoot()){
                PackageUtils.installSilent(context, downloadInfo.getFileSavePath());
            }else if(MarketUtils.isDefaultInstall(context)){
                if(UIUtils.hasJellyBean()){
                    PackageUtils.installNormal(context, downloadInfo.getFileSavePath());
                }else{
                    PackageUtils.installNormal(context, downloadInfo.getFileSavePath());
                }
            }else{
                PackageUtils.installNormal(context, downloadInfo.getFileSavePath());
            }
        }

        return null;
    }
}
