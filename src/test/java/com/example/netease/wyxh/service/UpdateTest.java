/*
 * Robolectric tests of the update check. DataUpdateService starts from the intent the splash
 * screen queues, and results are read from the session's update list, keyed by package name. The
 * tests cover downloading an update from the downloads screen's update tab and uninstalling it
 * there. They also cover an uninstalled app's row leaving the list, and which packages get asked
 * about: older user apps, new installs and single-update requests. An offline start retries when
 * wifi connects, and network errors are retried up to a cap. The private failedOffline and
 * currentRetry fields are read by reflection.
 */
package com.example.netease.wyxh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.activity.DownloadActivity_;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.activity.SplashActivity_;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.fragment.UpdateAppFragment;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

public class UpdateTest extends MarketTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the update check the way the splash screen does. */
    private DataUpdateService startUpdateService() {
        // Building the splash screen queues the service intent, picked out by class name among all
        // started services.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Intent intent = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(DataUpdateService.class.getName())).findFirst().get();
        // startCommand with flags 0 and start id 1 delivers that intent to the created service.
        return Robolectric.buildService(DataUpdateService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void updateIsListedDownloadedAndOffersUninstall() {
        install("com.example.music", 600, 0);
        startUpdateService();
        Session session = Session.get(app);
        waitFor(() -> session.getUpdateList().containsKey("com.example.music"));
        // The listed version 610 is newer than the installed 600.
        assertEquals(610, session.getUpdateList().get("com.example.music").getVersioncode());

        DownloadActivity_ downloads = openDownloads(Robolectric.buildActivity(MainActivity_.class).setup().get());
        TextView updateTab = (TextView) ((ViewGroup) downloads.findViewById(R.id.top_indicator)).getChildAt(1);
        updateTab.performClick();
        // The tab title counts the updates, one here.
        assertEquals("更新(1)", updateTab.getText().toString());

        ListView list = listOf(downloads, UpdateAppFragment.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("天天音乐", ((SimpleAppModel) list.getAdapter().getItem(0)).getApp_name());
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.soft_downbtn).performClick();
        View install = row.findViewById(R.id.soft_installbtn);
        waitFor(() -> install.getVisibility() == View.VISIBLE);
        DownloadInfo info = session.getDownloadManager().getDownloadInfo("com.example.music");
        // The saved file is 480 * 1024 = 491520 bytes.
        assertEquals(480 * 1024, new File(info.getFileSavePath()).length());

        shadowOf(app).clearNextStartedActivities();
        row.findViewById(R.id.uninstall).performClick();
        Intent uninstall = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.music", uninstall.getDataString());
    }

    @Test
    public void uninstalledAppLeavesTheUpdatesAndTheRowsAfterItMoveUp() {
        install("com.example.music", 600, 0);
        install("com.example.cleaner", 320, 0);
        startUpdateService();
        waitFor(() -> Session.get(app).getUpdateList().size() == 2);
        DownloadActivity_ downloads = openDownloads(Robolectric.buildActivity(MainActivity_.class).setup().get());
        ((ViewGroup) downloads.findViewById(R.id.top_indicator)).getChildAt(1).performClick();
        ListView list = listOf(downloads, UpdateAppFragment.class);
        // The first row's package id is kept to remove it; the second row's name is kept to find
        // it at position 0 afterwards.
        String gone = ((SimpleAppModel) list.getAdapter().getItem(0)).getApp_bid();
        String kept = ((SimpleAppModel) list.getAdapter().getItem(1)).getApp_name();
        // The second row is built once before the removal.
        list.getAdapter().getView(1, null, list);

        list.getAdapter().getView(0, null, list).findViewById(R.id.uninstall).performClick();
        // The package is deleted before the broadcast, so anything that looks it up while handling
        // the broadcast finds it gone.
        shadowOf(app.getPackageManager()).deletePackage(gone);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED).setData(Uri.parse("package:" + gone)));
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.soft_name);
        assertEquals(kept, name.getText().toString());
    }

    @Test
    public void updateListHoldsOnlyNewerVersionsOfUserApps() {
        install("com.example.cleaner", 320, 0);
        install("com.example.guard", 502, 0);                           // same version as the server
        install("com.example.music", 600, ApplicationInfo.FLAG_SYSTEM); // system apps are not asked about
        startUpdateService();
        Session session = Session.get(app);
        waitFor(() -> !session.getUpdateList().isEmpty());
        // Only cleaner is listed, since guard's equal version and music's system flag keep them
        // out.
        assertEquals(Collections.singleton("com.example.cleaner"), session.getUpdateList().keySet());
        // Exactly one APP_UPDATE_DATADONE broadcast follows the full check.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.example.netease.wyxh.APP_UPDATE_DATADONE".equals(i.getAction())).count());

        // a newly installed older version is asked about on its own
        install("com.example.torch", 13, 0);
        // The broadcast names torch alone; with cleaner still listed, the list grows to 2.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED).setData(Uri.parse("package:com.example.torch")));
        waitFor(() -> session.getUpdateList().containsKey("com.example.torch"));
        assertEquals(2, session.getUpdateList().size());

        // and one named by a single-update request
        app.sendBroadcast(new Intent("com.example.netease.wyxh.REQUEST_SINGLE_UPDATE")
                .putExtra("updateData", new String[] {"com.example.battery", "270"}));
        // The extra holds the package name and version as two strings.
        waitFor(() -> session.getUpdateList().containsKey("com.example.battery"));
    }

    @Test
    public void offlineStartAsksAgainWhenWifiConnects() {
        install("com.example.music", 600, 0);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // No active network makes the first check fail offline, which sets failedOffline.
        shadowOf(cm).setActiveNetworkInfo(null);
        DataUpdateService service = startUpdateService();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(service, "failedOffline"));
        Session session = Session.get(app);
        assertTrue(session.getUpdateList().isEmpty());

        // a change on a device with wifi alone, wifi still down, waits for wifi
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers this broadcast while wifi is still down, before the next step brings it
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With wifi both set and active, the next connectivity broadcast starts the check that
        // finds music.
        waitFor(() -> session.getUpdateList().containsKey("com.example.music"));

        // network errors while online are retried up to the cap (one taken by the wifi retry)
        for (int i = 0; i < 3; i++) {
            // The wifi retry made currentRetry 1; the first two timeouts take it to 3, and the
            // third finds the cap reached.
            service.onError(MarketAPI.ACTION_GET_APP_UPDATE, ApiAsyncTask.TIMEOUT_ERROR);
        }
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(service, "currentRetry"));
        // Three in all: the wifi check's answer plus the two retries' answers.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream() // the two retries' answers
                .filter(i -> "com.example.netease.wyxh.APP_UPDATE_DATADONE".equals(i.getAction())).count() == 3);
    }
}
