/*
 * Unit tests for two ApiResponseFactory entry points: getInstallAppsFlag, which stamps each
 * SimpleAppModel with a download state and id from the download manager's rows and an install
 * state from the Session, and getResponse, which parses a JSON body for a given API action. The
 * state tests fill the shared Session and download list first, then call getInstallAppsFlag once
 * and read the models back in input order. The parse test feeds bodies through a fake HTTP
 * connection, so no network is touched.
 */
package com.example.netease.wyxh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ApiResponseFactoryTest extends MarketTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void finishedBeatsStoppedBeatsRunning() {
        // Rows go straight into the manager's live list, so getInstallAppsFlag sees them without
        // any download being started. Several rows share a package to force a choice between them.
        List<DownloadInfo> rows = Session.get(context).getDownloadManager().getDownloadInfoList();
        rows.add(row("com.example.cleaner", State.SUCCESS, 1));
        rows.add(row("com.example.cleaner", State.CANCELLED, 2));
        rows.add(row("com.example.cleaner", State.LOADING, 3));
        rows.add(row("com.example.guard", State.LOADING, 4));
        rows.add(row("com.example.guard", State.FAILURE, 5));
        rows.add(row("com.example.torch", State.LOADING, 6));
        // The battery app has no row at all, which checks the default used when nothing matches.
        List<SimpleAppModel> apps = apps("com.example.cleaner", "com.example.guard", "com.example.torch",
                "com.example.battery");

        ApiResponseFactory.getInstallAppsFlag(context, apps);

        // Cleaner: SUCCESS wins over CANCELLED and LOADING, and the did comes from that finished
        // row (id 1), not from the later ones.
        assertEquals(State.SUCCESS, apps.get(0).getHttpState());
        assertEquals(1, apps.get(0).getDid());
        // Guard: the FAILURE row beats LOADING and is reported as CANCELLED, carrying its own id
        // 5.
        assertEquals(State.CANCELLED, apps.get(1).getHttpState());
        assertEquals(5, apps.get(1).getDid());
        assertEquals(State.LOADING, apps.get(2).getHttpState());
        assertEquals(6, apps.get(2).getDid());
        // No matching row gives NOINIT with did -1.
        assertEquals(State.NOINIT, apps.get(3).getHttpState());
        assertEquals(-1, apps.get(3).getDid());
    }

    @Test
    public void updateBeatsInstalled() {
        Session session = Session.get(context);
        // Music is both installed and listed as an update; torch is only installed.
        session.addInstalledApp("com.example.music");
        session.addInstalledApp("com.example.torch");
        session.addUpdate(apps("com.example.music").get(0));
        List<SimpleAppModel> apps = apps("com.example.music", "com.example.torch", "com.example.battery");
        // Battery starts marked installed but the Session does not list it, so the expected NORMAL
        // shows a stale state is overwritten rather than kept.
        apps.get(2).setState(Constants.STATUS_INSTALLED);

        ApiResponseFactory.getInstallAppsFlag(context, apps);

        assertEquals(Constants.STATUS_UPDATE, apps.get(0).getState());
        assertEquals(Constants.STATUS_INSTALLED, apps.get(1).getState());
        assertEquals(Constants.STATUS_NORMAL, apps.get(2).getState());
    }

    @Test
    public void missingListGivesNull() throws IOException {
        String app = "{\"app_id\":1,\"app_bid\":\"com.example.cleaner\"}";
        String home = "{\"apps\":[" + app + "],\"games\":[" + app + "],\"specials\":[{\"apps\":[" + app + "]}]}";
        // Home recommend parses only when apps, games and specials are all present; dropping
        // specials alone turns the result into null.
        assertNotNull(ApiResponseFactory.getResponse(context, MarketAPI.ACTION_GET_HOME_RECOMMEND, body(home)));

        String noSpecials = "{\"apps\":[" + app + "],\"games\":[" + app + "]}";
        assertNull(ApiResponseFactory.getResponse(context, MarketAPI.ACTION_GET_HOME_RECOMMEND, body(noSpecials)));
        // A bare app object sent under the detail action also yields null.
        assertNull(ApiResponseFactory.getResponse(context, MarketAPI.ACTION_GET_APP_DETAIL, body(app)));
    }

    private static DownloadInfo row(String packageName, State state, long id) {
        DownloadInfo info = new DownloadInfo();
        info.setPackageName(packageName);
        info.setState(state);
        // The id is written by reflection, and getDid on the matching model is expected to echo
        // it.
        ReflectionHelpers.setField(info, "id", id);
        return info;
    }

    private static List<SimpleAppModel> apps(String... packageNames) {
        List<SimpleAppModel> list = new ArrayList<SimpleAppModel>();
        for (String packageName : packageNames) {
            SimpleAppModel model = new SimpleAppModel();
            // The package id is the only field set, so it is what matching against rows and
            // Session entries relies on.
            model.setApp_bid(packageName);
            list.add(model);
        }
        return list;
    }

    /** A 200 answer with the given JSON body. */
    private static ResponseStream body(String json) throws IOException {
        // An HttpURLConnection with a null URL and no-op connect and disconnect lets
        // ResponseStream read the canned body without a network. The home-recommend URL is passed
        // for every action.
        return new ResponseStream(new HttpURLConnection(null) {
            @Override
            public int getResponseCode() {
                return 200;
            }

            @Override
            public InputStream getInputStream() {
                // A fresh stream is built on each call, so every read starts at the first byte.
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        }, MarketAPI.API_URLS[MarketAPI.ACTION_GET_HOME_RECOMMEND]);
    }
}
