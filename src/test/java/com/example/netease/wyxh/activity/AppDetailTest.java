/*
 * End-to-end tests of the app detail screen running against the MarketServer reached through
 * MarketTestCase's proxy setup, with package-level static helpers that CommentTest also uses.
 * openDetail builds or reuses a main activity, waits for the home grid to hold enough items,
 * clicks one row, builds the activity that click started and waits for its loading bar to hide;
 * signIn and openComments carry on from a detail built that way. The tests cover what the page
 * shows, posting comments, reporting, sharing, a failed load, and reusing the page through
 * onNewIntent. Two tests break networking by pointing http.proxyPort at port 1, and the @Before
 * calls server.useAsProxy again before the next test.
 */
package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.model.CommentModel;
import com.example.netease.wyxh.model.DownloadInfo;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.lidroid.xutils.http.HttpHandler;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AppDetailTest extends MarketTestCase {

    /** Opens the main screen, taps the home grid's app at {@code position} and waits for its detail. */
    static AppDetailActivity_ openDetail(int position) {
        // A fresh main activity is built for every call of this overload.
        return openDetail(Robolectric.buildActivity(MainActivity_.class).setup().get(), position);
    }

    static AppDetailActivity_ openDetail(MainActivity_ main, int position) {
        GridView grid = main.findViewById(R.id.recommend_app_grid);
        // Waiting for more than position items keeps getView from reading past the end of the
        // adapter.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        // The click goes to the row view itself, not through the grid's item-click listener, so
        // this works only because rows carry their own click listeners.
        grid.getAdapter().getView(position, null, grid).performClick();
        AppDetailActivity_ detail = next(main, AppDetailActivity_.class);
        // A hidden loading bar marks the end of loading, whether it succeeded or failed.
        waitFor(() -> detail.loadingBar.getVisibility() == View.GONE);
        return detail;
    }

    /** Taps 写评论 while signed out and picks QQ in the login popup. */
    static void signIn(AppDetailActivity_ detail) {
        // While signed out, this button opens the login dialog instead of the comment popup, as
        // the second tap in the comment-posting test shows.
        detail.findViewById(R.id.add_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qzoneBtn).performClick();
        // Idling the main looper runs the work the login posted, so the user is set by the time
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the detail's more button and waits for the first page of comments. */
    static CommentActivity_ openComments(AppDetailActivity_ detail) {
        detail.findViewById(R.id.more).performClick();
        CommentActivity_ comments = next(detail, CommentActivity_.class);
        waitFor(() -> comments.loadingBar.getVisibility() == View.GONE);
        return comments;
    }

    @Test
    public void detailShowsAppPicturesRelatesCommentsAndAllComments() {
        AppDetailActivity_ detail = openDetail(0);
        assertEquals("极速清理大师", ((TextView) detail.findViewById(R.id.soft_name)).getText().toString());
        assertEquals("极光工作室", detail.userNameTextView.getText().toString());
        assertEquals(3, detail.appPicturesGridView.getAdapter().getCount());
        assertTrue(detail.appRelatesGridView.getAdapter().getCount() > 0);
        // The first app has id 1 (the report test sends appid 1), so the related apps must not
        // begin with the app itself.
        assertNotEquals(1, ((SimpleAppModel) detail.appRelatesGridView.getAdapter().getItem(0)).getApp_id());
        assertEquals(10, detail.commentList.getAdapter().getCount());
        assertEquals("还行吧，中规中矩。", ((CommentModel) detail.commentList.getAdapter().getItem(0)).getContent());

        // The toggle switches the brief between 3 and 12 maximum lines; idling lets any posted
        // update finish before the label and line count are checked.
        detail.game_unfole.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收起", detail.game_unfole.getText().toString());
        assertEquals(12, detail.game_brief.getMaxLines());
        detail.game_unfole.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更多介绍", detail.game_unfole.getText().toString());
        assertEquals(3, detail.game_brief.getMaxLines());

        // The full comment list starts with the same first page of 10 that the detail page shows.
        ListView all = openComments(detail).listView.getRefreshableView();
        assertEquals(10, all.getAdapter().getCount());
        assertEquals("还行吧，中规中矩。", ((CommentModel) all.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void signInThenCommentFromDetailDialogComesBackFromServer() {
        AppDetailActivity_ detail = openDetail(2);
        signIn(detail);
        assertEquals("QQ用户", UserConfig.getUser().getNickname());

        // Now signed in, the same button opens the comment popup.
        detail.findViewById(R.id.add_comment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        ((EditText) pop.findViewById(R.id.contentEdit)).setText("弹窗里写的评论");
        // Tapping like before sending makes the stored comment come back with is_like 1.
        pop.findViewById(R.id.like_layout).performClick();
        pop.findViewById(R.id.sendBtn).performClick();
        // The popup closes as soon as send is tapped; the comment reaches the server later, so it
        // is checked by reopening the comments, which waits for loading.
        assertFalse(popup.isShowing());

        CommentModel top = (CommentModel) openComments(detail).commentAdapter.getItem(0);
        assertEquals("弹窗里写的评论", top.getContent());
        assertEquals("QQ用户", top.getUser().getNickname());
        assertEquals(1, top.getIs_like());
    }

    @Test
    public void reportIsAnsweredAndStored() {
        AppDetailActivity_ detail = openDetail(0);
        signIn(detail);
        // The server is static and kept across tests, so its report list may already hold entries;
        // the count is taken first and the new report is read at that index.
        int before = server.reports().size();

        detail.findViewById(R.id.soft_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_virus)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.other_reason)).setText("打开就闪退");
        ((EditText) dialog.findViewById(R.id.contact)).setText("12345");
        dialog.findViewById(R.id.btn_send).performClick();

        // Sending is asynchronous, so the toast is awaited before the server is checked.
        waitFor(() -> "举报完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, server.reports().size());
        Map<String, String> report = server.reports().get(before);
        assertEquals("1", report.get("appid"));
        // The errors field carries each ticked reason followed by two spaces, and jiucuotext joins
        // the other reason and the contact with a colon.
        assertEquals("含有病毒  ", report.get("errors"));
        assertEquals("打开就闪退:12345", report.get("jiucuotext"));
        assertEquals("QQ用户", report.get("username"));
    }

    @Test
    public void sharePanelHandsOnThePickedPlatformsContent() {
        AppDetailActivity_ detail = openDetail(0);
        String durl = detail.simpleAppModel.getApp_durl();
        assertTrue(durl.startsWith("http://api.market.example/"));

        detail.findViewById(R.id.soft_share).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(panel);
        assertEquals("新浪微博", shadow.getItems()[1].toString());
        shadow.clickOnItem(1);

        // The toast shows what the picked platform is given: the app name, a space, then its
        // download URL.
        String shared = ShadowToast.getTextOfLatestToast();
        assertTrue(shared, shared.startsWith("分享到新浪微博"));
        assertTrue(shared, shared.contains("内容: 极速清理大师 " + durl));

        // a related app opens in the same page (singleTop), and its share hands on that app
        detail.appRelatesGridView.getAdapter().getView(0, null, detail.appRelatesGridView).performClick();
        // Robolectric does not deliver the started intent by itself, so it is handed to
        // onNewIntent the way a singleTop activity would receive it; simpleAppModel then holds the
        // related app.
        detail.onNewIntent(shadowOf(detail).getNextStartedActivity());
        SimpleAppModel related = detail.simpleAppModel;
        assertNotEquals("极速清理大师", related.getApp_name());
        detail.findViewById(R.id.soft_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shared = ShadowToast.getTextOfLatestToast();
        assertTrue(shared, shared.contains("内容: " + related.getApp_name() + " " + related.getApp_durl()));
    }

    @Test
    public void aFailedDetailShowsTheErrorAndAnEndedPageHearsNoDownloads() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        GridView grid = main.findViewById(R.id.recommend_app_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        // The port is broken after the main screen has loaded but before the detail activity is
        // built, so only the detail's request fails.
        System.setProperty("http.proxyPort", "1"); // requests fail from here
        ActivityController<AppDetailActivity_> page = Robolectric.buildActivity(AppDetailActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppDetailActivity_ detail = page.get();
        waitFor(() -> detail.netWorkErrorView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.loadingBar.getVisibility());

        // ended by the system, not its own back button: a later download change leaves it alone
        page.pause().stop().destroy();
        DownloadInfo done = new DownloadInfo();
        done.setPackageName(detail.simpleAppModel.getApp_bid());
        done.setState(HttpHandler.State.SUCCESS);
        DataChanger.getInstance().postStatus(done);
        assertEquals(View.GONE, detail.installbtnTextView.getVisibility());
    }

    @Test
    public void aReusedPageShowsTheNewAppsDownloadState() {
        AppDetailActivity_ detail = openDetail(0);
        detail.appRelatesGridView.getAdapter().getView(0, null, detail.appRelatesGridView).performClick();
        Intent related = shadowOf(detail).getNextStartedActivity();

        // The same intent is passed twice with a different state extra: INSTALL shows the open
        // button and hides the progress button, and NOINIT reverses that.
        related.putExtra("state", HttpHandler.State.INSTALL);
        detail.onNewIntent(related);
        assertEquals(View.VISIBLE, detail.openbtnTextView.getVisibility());
        assertEquals(View.GONE, detail.downbtnProgressButton.getVisibility());
        related.putExtra("state", HttpHandler.State.NOINIT);
        detail.onNewIntent(related);
        assertEquals(View.GONE, detail.openbtnTextView.getVisibility());
        assertEquals(View.VISIBLE, detail.downbtnProgressButton.getVisibility());
    }
}
