package com.example.netease.wyxh.activity;

import android.content.Intent;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.database.MarketDatabase;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.service.DataUpdateService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Launcher screen: starts the download service and, when the auto update setting is on (1), the
 * update check, then opens the main screen and finishes.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseFragmentActivity {

    @AfterViews
    public void afterViews() {
        // Called for its side effect of creating the download manager before any other screen
        // needs it.
        DownloadService.getDownloadManager(getApplicationContext());
        // A new database stores 1 for this key, so the check runs unless the user turned it off.
        if (new MarketDatabase.Setting_Service(this).select(Constants.SETTING_AUTO_UPDATE) == 1) {
            startService(new Intent(this, DataUpdateService.class));
        }
        startActivity(new Intent(this, MainActivity_.class));
        // Finished so that back from the main screen does not return here.
        finish();
    }
}
