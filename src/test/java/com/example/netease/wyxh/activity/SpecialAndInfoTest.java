/*
 * Exercises the home page's special and info lists and the screens they open, all through
 * PullToRefreshBase lists whose refreshable view is an AbsListView. openHomeSubTab picks a
 * top_indicator child (1 for specials, 2 for infos), tapMore opens the screen behind a row's more
 * button, and adapter, count and row read the list's adapter. The counts the tests expect follow
 * one pattern: a first load of 4 or 10 items, 2 more after a pull-up, back to the first page after
 * a pull-down, and 3 after a new intent for another category or special.
 */
package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleInfoModel;
import com.iappv.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home page's specials and infos sub-tabs and the screens their rows open. */
public class SpecialAndInfoTest extends MarketTestCase {

    @Test
    public void specialsPageAndOneSpecialListsItsApps() {
        // Sub-tab 1 shows the specials; its first load holds 4 items, and a pull-up with false
        // adds 2 more, for 6.
        MainActivity_ main = openHomeSubTab(1);
        PullToRefreshBase<?> specials = main.current.getView().findViewById(R.id.special_gird);
        waitFor(() -> count(specials) == 4);
        pull(specials, false);
        assertEquals(6, count(specials));

        // tapMore builds the first row and taps its button, and the SpecialActivity_ it starts
        // must show that special's title.
        SpecialActivity_ special = tapMore(main, specials, R.id.more_new_special_btn, SpecialActivity_.class);
        assertEquals("装机必备", title(special));
        PullToRefreshBase<?> apps = special.findViewById(R.id.pull_list_view);
        waitFor(() -> count(apps) == 10);
        assertEquals("极速清理大师", ((SimpleAppModel) adapter(apps).getItem(0)).getApp_name());
        pull(apps, false);
        // 10 items on the first page plus 2 on the next make 12.
        assertEquals(12, count(apps));
    }

    @Test
    public void infoCategoryListAndArticle() {
        MainActivity_ main = openHomeSubTab(2);
        PullToRefreshBase<?> cates = main.current.getView().findViewById(R.id.infoScrollView);
        waitFor(() -> count(cates) == 4);

        InfoActivity_ info = tapMore(main, cates, R.id.more_cate_btn, InfoActivity_.class);
        assertEquals("新游攻略", title(info));
        PullToRefreshBase<?> infos = info.findViewById(R.id.pull_list_view);
        waitFor(() -> count(infos) == 10);
        pull(infos, false);
        assertEquals(12, count(infos));

        // Item 11 is the last row and was loaded by the pull-up, so opening it checks that
        // second-page rows can be opened too.
        SimpleInfoModel article = (SimpleInfoModel) adapter(infos).getItem(11);
        // The row view is built and clicked directly rather than through the list, so the row's
        // own click listener must start the web screen.
        adapter(infos).getView(11, null, (ViewGroup) infos.getRefreshableView()).performClick();
        WebActivity_ web = next(info, WebActivity_.class);
        assertEquals(article.getInfo_title(), title(web));
        // The web screen must show the article's title and load exactly its url.
        assertEquals(article.getInfo_url(), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void pullDownReplacesAndPagesPastTheEndKeepTheLists() {
        MainActivity_ main = openHomeSubTab(1);
        PullToRefreshBase<?> specials = main.current.getView().findViewById(R.id.special_gird);
        waitFor(() -> count(specials) == 4);
        // A pull-up followed by a pull-down: the pull-down replaces the list with the first page
        // of 4 items instead of adding to it.
        pull(specials, false);
        pull(specials, true);
        assertEquals(4, count(specials));

        SpecialActivity_ special = tapMore(main, specials, R.id.more_new_special_btn, SpecialActivity_.class);
        PullToRefreshBase<?> apps = special.findViewById(R.id.pull_list_view);
        waitFor(() -> count(apps) == 10);
        pull(apps, false);
        // The second pull-up asks past the last page, and the count must stay at 12, with no rows
        // dropped or repeated.
        pull(apps, false);
        assertEquals(12, count(apps));
        pull(apps, true);
        assertEquals(10, count(apps));

        // Offline, tapping a special opens nothing.
        goOffline();
        row(specials, 0).findViewById(R.id.more_new_special_btn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFailedPullUpIsAskedAgainAndANewCategoryOrSpecialStartsFromItsFirstPage() {
        MainActivity_ main = openHomeSubTab(2);
        PullToRefreshBase<?> cates = main.current.getView().findViewById(R.id.infoScrollView);
        waitFor(() -> count(cates) == 4);
        InfoActivity_ info = tapMore(main, cates, R.id.more_cate_btn, InfoActivity_.class);
        PullToRefreshBase<?> infos = info.findViewById(R.id.pull_list_view);
        waitFor(() -> count(infos) == 10);
        System.setProperty("http.proxyPort", "1"); // the next request fails
        // This pull-up fails; the one after useAsProxy must still bring the count to 12, so a
        // failed page is asked for again rather than skipped.
        pull(infos, false);
        server.useAsProxy();
        pull(infos, false);
        assertEquals(12, count(infos));
        row(cates, 1).findViewById(R.id.more_cate_btn).performClick();
        // onNewIntent is called directly with the intent the main screen started, so the same
        // InfoActivity_ and list are reused, and the count drops to the 3 items of the second
        // category's first page.
        info.onNewIntent(shadowOf(main).getNextStartedActivity());
        waitFor(() -> count(infos) == 3);

        main = openHomeSubTab(1);
        PullToRefreshBase<?> specials = main.current.getView().findViewById(R.id.special_gird);
        waitFor(() -> count(specials) == 4);
        SpecialActivity_ special = tapMore(main, specials, R.id.more_new_special_btn, SpecialActivity_.class);
        PullToRefreshBase<?> apps = special.findViewById(R.id.pull_list_view);
        waitFor(() -> count(apps) == 10);
        pull(apps, false);
        // After one pull-up the special's list holds 12 items; opening the second special must
        // restart from its first page of 3.
        row(specials, 1).findViewById(R.id.more_new_special_btn).performClick();
        special.onNewIntent(shadowOf(main).getNextStartedActivity());
        waitFor(() -> count(apps) == 3);
    }

    /**
     * Each call builds a new MainActivity_ and taps the given top_indicator child.
     */
    private static MainActivity_ openHomeSubTab(int index) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.top_indicator)).getChildAt(index).performClick();
        return main;
    }

    /** Taps the more button of the list's first row and starts the screen it asks for. */
    private static <T extends Activity> T tapMore(Activity from, PullToRefreshBase<?> list, int button,
            Class<T> screen) {
        row(list, 0).findViewById(button).performClick();
        return next(from, screen);
    }

    private static View row(PullToRefreshBase<?> list, int position) {
        // A new row view is built on every call, with a null convertView, so it shows the item at
        // that position as it is now.
        return adapter(list).getView(position, null, (ViewGroup) list.getRefreshableView());
    }

    private static ListAdapter adapter(PullToRefreshBase<?> list) {
        // The refreshable view is cast to AbsListView, so every list passed here has to be a list
        // or grid view.
        return ((AbsListView) list.getRefreshableView()).getAdapter();
    }

    private static int count(PullToRefreshBase<?> list) {
        return adapter(list).getCount();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_title)).getText().toString();
    }
}
