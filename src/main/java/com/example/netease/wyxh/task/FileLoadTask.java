/*
 * Loads the installed apps in the background, then fills the adapter on the main thread.
 */
package com.example.netease.wyxh.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.example.netease.wyxh.adapter.UninstallAdapter;
import com.example.netease.wyxh.model.InstalledAppInfo;
import com.example.netease.wyxh.util.MarketUtils;

import java.util.List;

/**
 * Reads the installed apps off the main thread, adds them to the adapter, then sends what=1 to
 * the handler.
 */
public class FileLoadTask extends AsyncTask<Void, Void, List<InstalledAppInfo>> {

    private Context context;
    private UninstallAdapter adapter;
    private Handler handler;

    public FileLoadTask(Context context, UninstallAdapter adapter, Handler handler) {
        this.context = context;
        this.adapter = adapter;
        this.handler = handler;
    }

    @Override
    protected List<InstalledAppInfo> doInBackground(Void... params) {
        // Runs on a worker thread, so the package scan does not block the UI.
        return MarketUtils.getInstalledApps(context);
    }

    @Override
    protected void onPostExecute(List<InstalledAppInfo> apps) {
        // onPostExecute runs on the UI thread, so the adapter is changed there; apps are added in
        // the order the list gives.
        for (InstalledAppInfo info : apps) {
            adapter.addAppData(info);
        }
        // Sent only after every app is in the adapter, so the handler can refresh the list once.
        handler.sendEmptyMessage(1);
    }
}
