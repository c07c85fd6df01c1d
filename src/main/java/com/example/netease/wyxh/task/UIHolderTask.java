/*
 * Pushes one update state to every download holder registered for a package name, doing the lookup
 * and the updateUI calls on the AsyncTask's background thread.
 */
package com.example.netease.wyxh.task;

import android.content.Context;
import android.os.AsyncTask;

import com.example.netease.wyxh.downloader.BaseDownloadHolder;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadService;

import java.util.List;

public class UIHolderTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private DownloadManager downloadManager ;
    private String packageName;
    private BaseDownloadHolder.UpdateState state;

    public UIHolderTask(Context context , String packageName , BaseDownloadHolder.UpdateState state){
        // The download manager is looked up once here from DownloadService with the given context,
        // then reused in doInBackground.
        this.downloadManager = DownloadService.getDownloadManager(context);
        this.context = context;
        this.packageName = packageName;
        this.state = state;
    }

    @Override
    protected Void doInBackground(Void... params) {



        // A null or empty package name skips the lookup entirely. An empty holder list likewise
        // leads to no updateUI calls.
        if(packageName != null && !packageName.isEmpty()){

            List<BaseDownloadHolder> list = downloadManager.getBaseDownloadHolder(packageName);

            if(list.size() > 0){

                for(BaseDownloadHolder baseDownloadHolder : list){
                    baseDownloadHolder.updateUI(state, packageName);
                }

                return null;
            }
        }



        return null;
    }
}
