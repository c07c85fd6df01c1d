/*
 * Robolectric tests of the downloads screen's list. Saved records go into the xUtils database,
 * each with a file on disk; then the main screen is built, the downloads screen is opened from it,
 * and the adapter's rows are read back as text. The tests check five things: running and finished
 * downloads sit under two counted section headers; removing or cleaning finished rows deletes both
 * files and records; a running download moves to the finished section; install and package-added
 * events change a finished row's buttons; and the single-item screen shows and removes the
 * download at its position.
 */
package com.example.netease.wyxh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.downloader.DownloadManager;
import com.example.netease.wyxh.downloader.DownloadRequestCallBack;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.model.DownloadInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler.State;
import com.sylelin.testxutils.ListViewItemActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DownloadFragmentTest extends MarketTestCase {

    /**
     * Shared by the helpers for the files directory, the database and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A download kept from an earlier run, with its (partial or whole) file on disk. */
    private File saved(String name, State state) throws Exception {
        File apk = new File(app.getFilesDir(), name + ".apk");
        // The file holds 16 zero bytes; the tests only check whether it still exists after a
        // remove or clean.
        Files.write(apk.toPath(), new byte[16]);
        DownloadInfo info = new DownloadInfo();
        info.setFileName(name);
        info.setPackageName("com.example." + name);
        info.setFileSavePath(apk.getPath());
        info.setState(state);
        // Unfinished states get progress 1000 of 4000, which is 25 percent, the value the item
        // screen's progress bar shows for music; SUCCESS records get the full 4000.
        info.setFileLength(4000);
        info.setProgress(state == State.SUCCESS ? 4000 : 1000);
        // Records are saved in call order, and savedNames later reads them back in that same
        // order.
        DbUtils.create(app).saveBindingId(info);
        return apk;
    }

    /** The downloads list, opened from the main screen's profile entry. */
    private ListView downloadList() {
        // Builds a fresh main screen on each call; use the overload when a test already holds one.
        return downloadList(Robolectric.buildActivity(MainActivity_.class).setup().get());
    }

    private ListView downloadList(MainActivity_ main) {
        ListView list = openDownloads(main).findViewById(R.id.act_download_list);
        // The adapter may not be attached as soon as the screen opens, so waitFor polls until it
        // is.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so no state leaks in from an
        // earlier position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row's text: the section headers' titles and the items' names. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(list, i);
            // A row's kind is told by the text view it holds: item rows have download_label, the
            // finished header has act_download_tv_finish, and any other row is read as the running
            // header.
            int id = row.findViewById(R.id.download_label) != null ? R.id.download_label
                    : row.findViewById(R.id.act_download_tv_finish) != null ? R.id.act_download_tv_finish
                    : R.id.act_downloadlist_tv_ing;
            texts.add(text(row, id));
        }
        return texts;
    }

    private List<String> savedNames() throws Exception {
        List<String> names = new ArrayList<String>();
        for (DownloadInfo info : DbUtils.create(app).findAll(DownloadInfo.class)) {
            names.add(info.getFileName());
        }
        return names;
    }

    /**
     * Two unfinished records and three SUCCESS ones; each section lists its items in reverse save
     * order (music before chat, words before video before cleaner).
     */
    @Test
    public void downloadListShowsSectionsRemovesAndCleansFinished() throws Exception {
        saved("chat", State.CANCELLED);
        saved("music", State.FAILURE);
        File cleaner = saved("cleaner", State.SUCCESS);
        File video = saved("video", State.SUCCESS);
        File words = saved("words", State.SUCCESS);
        ListView list = downloadList();

        // Positions: 0 running header, 1 music, 2 chat, 3 finished header, 4 words, 5 video, 6
        // cleaner.
        assertEquals(List.of("进行中(2)", "music", "chat", "已完成(3)", "words", "video", "cleaner"), rows(list));
        // Chat is CANCELLED, so its stop button offers resume.
        assertEquals(app.getString(R.string.download_resume), text(row(list, 2), R.id.download_stop_btn));
        View finished = row(list, 5);
        assertEquals(app.getString(R.string.download_install), text(finished, R.id.soft_installbtn));
        assertEquals(app.getString(R.string.download_wait_install), text(finished, R.id.download_state));
        // a finished row's view reused for a running download shows that download's controls
        View reused = list.getAdapter().getView(2, row(list, 6), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.download_stop_btn).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.soft_installbtn).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.download_pb).getVisibility());

        // Removing video at position 5; idling the main looper runs work queued by the click
        // before the checks.
        finished.findViewById(R.id.download_remove_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(List.of("chat", "music", "cleaner", "words"), savedNames());
        assertEquals(List.of("进行中(2)", "music", "chat", "已完成(2)", "words", "cleaner"), rows(list));

        // Position 3 is still the finished header; its clean action deletes every finished file
        // and record, leaving chat and music and a count of (0).
        row(list, 3).findViewById(R.id.act_download_tv_clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cleaner.exists() || words.exists());
        assertEquals(List.of("chat", "music"), savedNames());
        assertEquals(List.of("进行中(2)", "music", "chat", "已完成(0)"), rows(list));
    }

    /**
     * Starts a real download of the first recommended app from the home grid and follows its row
     * from the running section to the finished one.
     */
    @Test
    public void runningDownloadShowsProgressThenMovesToFinished() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        GridView grid = main.findViewById(R.id.recommend_app_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The delay keeps the download from completing at once, so the running row and its partial
        // progress can be seen; setting it back to 0 lets it finish.
        server.setDownloadDelay(500);
        View appRow = grid.getAdapter().getView(0, null, grid);
        appRow.findViewById(R.id.soft_downbtn).performClick();
        ListView list = downloadList(main);
        // Three children: the running header, the one item and the finished header.
        waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(1);
        assertEquals("极速清理大师", text(row, R.id.download_label));
        // Waits for a nonzero downloaded amount over the 420.00KB total.
        waitFor(() -> text(row, R.id.download_state).matches("[1-9].*KB/420\\.00KB"));
        assertEquals(List.of("进行中(1)", "极速清理大师", "已完成(0)"), rows(list));

        server.setDownloadDelay(0);
        // On completion child 1 becomes the finished header, so the item moves to child 2.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.act_download_tv_finish) != null);
        assertEquals(List.of("进行中(0)", "已完成(1)", "极速清理大师"), rows(list));
        View finished = list.getChildAt(2);
        assertEquals(app.getString(R.string.download_install), text(finished, R.id.soft_installbtn));
        // Index 0 is the one download this test started.
        File apk = new File(Session.get(app).getDownloadManager().getDownloadInfo(0).getFileSavePath());
        assertTrue(apk.exists());

        // removed from the list: the file goes and the app's row offers the download again
        finished.findViewById(R.id.download_remove_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertEquals(List.of("进行中(0)", "已完成(0)"), rows(list));
        // appRow was built before the download; its buttons switching back show the grid row
        // follows the removal without being rebuilt.
        assertEquals(View.VISIBLE, appRow.findViewById(R.id.soft_downbtn).getVisibility());
        assertEquals(View.GONE, appRow.findViewById(R.id.soft_installbtn).getVisibility());
        assertEquals(app.getString(R.string.download_down), text(appRow, R.id.soft_downbtn));
    }

    @Test
    public void finishedSectionAloneInstallsAndFollowsPackageAdded() throws Exception {
        File apk = saved("cleaner", State.SUCCESS);
        ListView list = downloadList();
        waitFor(() -> list.getChildCount() == 3);
        // With only one finished record, the list shows two headers and the item at child 2.
        View row = list.getChildAt(2); // the row the list shows
        row.findViewById(R.id.soft_installbtn).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());

        // Creates DownloadService from the intent the app queued, so it exists before the
        // package-added broadcast is sent.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cleaner")));
        // The broadcast's package matches the record's com.example.cleaner, so the button turns to
        // open and the state to install done.
        waitFor(() -> text(row, R.id.soft_installbtn).equals(app.getString(R.string.download_open)));
        assertEquals(app.getString(R.string.download_install_done), text(row, R.id.download_state));
        assertEquals(List.of("进行中(0)", "已完成(1)", "cleaner"), rows(list));
        // A freshly built row at position 2 shows the same state, so the change is held in the
        // data and not only in the shown view.
        assertEquals(app.getString(R.string.download_install_done), text(row(list, 2), R.id.download_state));
    }

    /**
     * Position 1 picks music, the second record saved.
     */
    @Test
    public void listViewItemShowsTheDownloadAtPositionAndRemovesIt() throws Exception {
        saved("chat", State.CANCELLED);
        File music = saved("music", State.LOADING);
        Intent intent = new Intent(app, ListViewItemActivity_.class).putExtra("position", 1);
        // a screen closed before leaves no watcher behind to re-read its position later
        Robolectric.buildActivity(ListViewItemActivity_.class, intent).setup().destroy();
        // Only the second screen, built with the same intent, is checked.
        ListViewItemActivity_ item = Robolectric.buildActivity(ListViewItemActivity_.class, intent).setup().get();

        assertEquals("music", ((TextView) item.findViewById(R.id.download_label)).getText().toString());
        assertEquals("LOADING", ((TextView) item.findViewById(R.id.download_state)).getText().toString());
        // 1000 of 4000 gives 25.
        assertEquals(25, ((ProgressBar) item.findViewById(R.id.download_pb)).getProgress());
        item.findViewById(R.id.download_remove_btn).performClick();
        DownloadManager manager = Session.get(app).getDownloadManager();
        // Chat is left alone at index 0, and music's file and record are gone.
        assertEquals(1, manager.getDownloadInfoListCount());
        assertEquals("chat", manager.getDownloadInfo(0).getFileName());
        assertFalse(music.exists());
        assertEquals(List.of("chat"), savedNames());

        // another download changing afterwards leaves the screen as it was
        manager.resumeDownload(manager.getDownloadInfo(0), new DownloadRequestCallBack());
        // Chat's resume ends in FAILURE here; that change is the event the item screen must
        // ignore.
        waitFor(() -> manager.getDownloadInfo(0).getState() == State.FAILURE);
        assertEquals("music", ((TextView) item.findViewById(R.id.download_label)).getText().toString());
    }
}
