/*
 * End-to-end download tests that drive the real main and detail activities under Robolectric
 * against the test server. The server's download delay is raised to catch a transfer mid-way and
 * dropped to zero to let it finish. Each check waits on what the user would see: button labels and
 * visibility on a home grid row, activities recorded as started, and notifications, plus download
 * states published through a DataChanger observer. UI tests call homeGrid first because it creates
 * the DownloadService the app asked for. installCleaner plays the system's part of installing the
 * package and broadcasting it.
 */
package com.example.netease.wyxh.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.activity.AppDetailActivity_;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.DownloadInfoSerializable;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.ConfigCache;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class DownloadTest extends MarketTestCase {

    /**
     * Package of the first recommended app, the one each test downloads or installs.
     */
    private static final String CLEANER = "com.example.cleaner";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The home page's recommended apps, with the download service the app asked for running. */
    private GridView homeGrid() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        GridView grid = main.findViewById(R.id.recommend_app_grid);
        // The grid fills from a background load, so the test polls until the adapter has rows.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Robolectric records started services instead of running them, so the one the activity
        // asked for is checked and then created by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create();
        return grid;
    }

    private static TextView textView(View row, int id) {
        return row.findViewById(id);
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** The next activity started with this action, waiting for background tasks to start it. */
    private Intent nextStarted(String action) {
        List<Intent> found = new ArrayList<Intent>();
        waitFor(() -> {
            Intent intent;
            // Each poll drains every activity started so far and keeps only those with the wanted
            // action. The others are dropped, so later calls will not see them.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found.add(intent);
                }
            }
            return !found.isEmpty();
        });
        // The earliest match is returned; waitFor guarantees there is at least one.
        return found.get(0);
    }

    private void assertInstallPrompt(String apkPath) {
        Intent install = nextStarted(Intent.ACTION_VIEW);
        // The install prompt is an ACTION_VIEW on the file URI of the saved apk, with the
        // package-archive MIME type.
        assertEquals(Uri.fromFile(new File(apkPath)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The system installs the cleaner (with a launcher activity) and announces it. */
    private ComponentName installCleaner() throws Exception {
        install(CLEANER, 0, 0);
        ComponentName launcher = new ComponentName(CLEANER, CLEANER + ".Main");
        // A launcher activity with MAIN and LAUNCHER filters makes launching the package resolve
        // to .Main, the component that the open button and the notification are checked against.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The package: URI carries the package name as the broadcast's data.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CLEANER)));
        return launcher;
    }

    @Test
    public void rowDownloadShowsProgressPausesResumesAndPromptsInstall() throws Exception {
        GridView grid = homeGrid();
        SimpleAppModel cleaner = (SimpleAppModel) grid.getAdapter().getItem(0);
        View row = grid.getAdapter().getView(0, null, grid);
        TextView downBtn = textView(row, R.id.soft_downbtn);
        List<String> events = new ArrayList<String>();
        // Each DownloadInfo the DataChanger publishes is logged as its state name, a space, and
        // its progress. Tests match on the state prefix and parse the number after the space.
        DataChanger.getInstance().addObserver((o, data) ->
                events.add(((DownloadInfo) data).getState() + " " + ((DownloadInfo) data).getProgress()));
        // The delay slows the transfer so it can be caught part-way.
        server.setDownloadDelay(500);
        downBtn.performClick();
        // The pattern needs two digits with the first from 2 to 9, so 20% to 99%, which leaves a
        // partial file large enough to measure.
        waitFor(() -> downBtn.getText().toString().matches("[2-9]\\d%"));
        String shown = downBtn.getText().toString();
        // The number on the label must equal the progress field the button draws from; for example
        // "37%" parses to 37.
        assertEquals(Integer.parseInt(shown.substring(0, shown.length() - 1)),
                (int) (Integer) ReflectionHelpers.getField(downBtn, "mProgress"));

        downBtn.performClick(); // pause
        assertEquals(string(R.string.download_resume), downBtn.getText().toString());
        // the transfer has ended once the manager hears of the cancel
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("CANCELLED")));
        // The partial apk sits where ConfigCache places this app's download. After the cancel it
        // must be non-empty and short of the full 420 KiB.
        File apk = new File(ConfigCache.getDownloadPath(cleaner));
        long pausedBytes = apk.length();
        assertTrue(pausedBytes > 0 && pausedBytes < 420 * 1024);

        events.clear();
        server.setDownloadDelay(1000);
        downBtn.performClick(); // resume
        // The resumed transfer's first LOADING progress must be at least the paused size, so it
        // continues from the kept bytes instead of starting over.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("LOADING")));
        String firstLoading = events.stream().filter(e -> e.startsWith("LOADING")).findFirst().get();
        assertTrue(firstLoading, Long.parseLong(firstLoading.split(" ")[1]) >= pausedBytes);

        // pause and resume at once while the stopped transfer still waits for its next chunk; the
        // new one has its first chunk (and waits for the next) before the delay goes
        downBtn.performClick();
        downBtn.performClick();
        events.clear();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("LOADING")));
        // Zero delay lets the remaining chunks arrive at once so the download can complete.
        server.setDownloadDelay(0);
        TextView installBtn = textView(row, R.id.soft_installbtn);
        waitFor(() -> installBtn.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.download_install), installBtn.getText().toString());
        assertEquals(View.GONE, downBtn.getVisibility());
        // Exactly 420 * 1024 = 430080 bytes, plus a file that opens as a zip, checks the apk came
        // out whole even though the stopped and the new transfers overlapped.
        assertEquals(420 * 1024, apk.length());
        new ZipFile(apk).close();
        assertInstallPrompt(apk.getPath());
    }

    @Test
    public void detailPageDownloadFinishesAndUpdatesTheListRow() throws Exception {
        GridView grid = homeGrid();
        // getView with no convertView builds a row bound to item 0, the cleaner. That same row
        // object is checked later to see it follow state changed on the detail page.
        View row = grid.getAdapter().getView(0, null, grid);
        row.performClick();
        // The row click only recorded the detail activity, so the page is built from that intent.
        Intent detail = shadowOf(app).getNextStartedActivity();
        AppDetailActivity_ page = Robolectric.buildActivity(AppDetailActivity_.class, detail).setup().get();
        server.setDownloadDelay(500);
        // the page's own buttons (the related apps' rows below have buttons with the same ids)
        TextView downBtn = ReflectionHelpers.getField(page, "downbtnProgressButton");
        downBtn.performClick();
        // Any value from 1% to 99% shows the transfer is under way before the delay is dropped.
        waitFor(() -> downBtn.getText().toString().matches("[1-9]\\d?%"));
        server.setDownloadDelay(0);
        TextView installBtn = ReflectionHelpers.getField(page, "installbtnTextView");
        waitFor(() -> installBtn.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, downBtn.getVisibility());
        // the home row, which started nothing, follows the download started on the detail page
        assertEquals(View.VISIBLE, textView(row, R.id.soft_installbtn).getVisibility());
        assertEquals(View.GONE, textView(row, R.id.soft_downbtn).getVisibility());

        // The manager keeps the finished download under the package name.
        DownloadInfo info = Session.get(app).getDownloadManager().getDownloadInfo(CLEANER);
        assertEquals(HttpHandler.State.SUCCESS, info.getState());
        assertInstallPrompt(info.getFileSavePath()); // from the download service
        installBtn.performClick();
        // Pressing install prompts again with the same file.
        assertInstallPrompt(info.getFileSavePath());

        ComponentName launcher = installCleaner();
        TextView openBtn = textView(row, R.id.soft_openbtn);
        waitFor(() -> openBtn.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, textView(row, R.id.soft_installbtn).getVisibility());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The install-done notification is looked up by its id constant. Its title is the app
        // name, and its tap opens the launcher component.
        Notification openApp = shadowOf(notifications).getNotification(Constants.FLAG_NOTIFICATION_INSTALL_DONE);
        assertEquals("极速清理大师", shadowOf(openApp).getContentTitle().toString());
        assertEquals(launcher, shadowOf(openApp.contentIntent).getSavedIntent().getComponent());

        // the installed row opens the detail page as installed
        row.performClick();
        // The row's click now starts a detail page that shows open, not install.
        AppDetailActivity_ installed = Robolectric.buildActivity(AppDetailActivity_.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(installed, "openbtnTextView")).getVisibility());
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(installed, "installbtnTextView")).getVisibility());
    }

    @Test
    public void rowFollowsItsDownloadPausedAndResumedOnTheDetailPage() {
        GridView grid = homeGrid();
        View row = grid.getAdapter().getView(0, null, grid);
        TextView downBtn = textView(row, R.id.soft_downbtn);
        server.setDownloadDelay(500);
        // The download starts from the home row, then pause and resume come from the detail page's
        // own button, and the row's label must follow both.
        downBtn.performClick();
        waitFor(() -> downBtn.getText().toString().matches("[1-9]\\d?%"));
        row.performClick();
        AppDetailActivity_ page = Robolectric.buildActivity(AppDetailActivity_.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView pageBtn = ReflectionHelpers.getField(page, "downbtnProgressButton");
        pageBtn.performClick(); // pause
        // The resume label on the row shows that the pause made on the page reached it.
        waitFor(() -> downBtn.getText().toString().equals(string(R.string.download_resume)));
        pageBtn.performClick(); // resume
        server.setDownloadDelay(0);
        waitFor(() -> textView(row, R.id.soft_installbtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, downBtn.getVisibility());
    }

    @Test
    public void serviceRestartedBySystemStillInstallsAndNotifies() throws Exception {
        DownloadInfo saved = new DownloadInfo(); // finished before the process ended
        saved.setFileName("极速清理大师");
        saved.setPackageName(CLEANER);
        saved.setFileSavePath(new File(app.getFilesDir(), "cleaner.apk").getPath());
        saved.setState(HttpHandler.State.SUCCESS);
        // The finished download is written to the database before the service is created, as after
        // a process restart.
        DbUtils.create(app).saveBindingId(saved);
        Robolectric.buildService(DownloadService.class).create();

        // its download-done still prompts the install, and the package broadcast finds the manager
        app.sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DOWNLOAD_DONE)
                .putExtra(Constants.DOWNLOAD_INFO, new DownloadInfoSerializable(saved)));
        assertInstallPrompt(saved.getFileSavePath());

        installCleaner();
        // Runs work posted to the main looper, so the package-added handling has produced its
        // notification before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification openApp = shadowOf(notifications).getNotification(Constants.FLAG_NOTIFICATION_INSTALL_DONE);
        assertEquals("极速清理大师", shadowOf(openApp).getContentTitle().toString());
    }

    @Test
    public void packageBroadcastsUpdateSessionAndRows() throws Exception {
        GridView grid = homeGrid();
        View row = grid.getAdapter().getView(0, null, grid);
        TextView openBtn = textView(row, R.id.soft_openbtn);
        // Before any broadcast, the Session does not list the cleaner.
        assertFalse(Session.get(app).getInstalledApps().contains(CLEANER));

        ComponentName launcher = installCleaner();
        waitFor(() -> openBtn.getVisibility() == View.VISIBLE);
        assertTrue(Session.get(app).getInstalledApps().contains(CLEANER));
        assertEquals(string(R.string.download_open), openBtn.getText().toString());
        assertEquals(View.GONE, textView(row, R.id.soft_downbtn).getVisibility());
        openBtn.performClick();
        // The open button starts the launcher activity registered by installCleaner.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        // The package is removed from the package manager first and only then announced.
        shadowOf(app.getPackageManager()).deletePackage(CLEANER);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CLEANER)));
        TextView downBtn = textView(row, R.id.soft_downbtn);
        waitFor(() -> downBtn.getVisibility() == View.VISIBLE);
        assertFalse(Session.get(app).getInstalledApps().contains(CLEANER));
        // The row goes back to the plain download label and hides open.
        assertEquals(string(R.string.download_down), downBtn.getText().toString());
        assertEquals(View.GONE, openBtn.getVisibility());
    }
}
