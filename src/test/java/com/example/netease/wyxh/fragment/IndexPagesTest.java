/*
 * Robolectric tests that open the main screen on tab 1 or 2 and wait for the head list of 9 apps
 * or 7 games. They then check each pull-up's running total in the same recommend adapter: apps go
 * 9, 19, 29; games go 7, 17, 23 and stop. Other tests check that pull-down resets the list to its
 * head, that offline tabs show the network error, and that a new main screen's first pull-up adds
 * page one again. The helpers are static and take the page as BaseFragment, so one set serves both
 * fragment types.
 */
package com.example.netease.wyxh.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.iappv.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The app and game tabs' first pages: ads and recommended apps, then "more" pages on pull-up. */
public class IndexPagesTest extends MarketTestCase {

    /**
     * Ten items per pull-up: position 9, the first one added, is 微聊, and position 19 starts the
     * next page.
     */
    @Test
    public void appIndexShowsAdsAndAppsThenMorePages() {
        AppIndexFragment page = shown(open(1), AppIndexFragment.class);
        waitFor(() -> count(page, R.id.app_index_recommend) == 9);
        assertEquals(3, count(page, R.id.ad_app_index_recommend));
        assertEquals("极速清理大师", name(page, 0));

        pullUp(page, page.scrollView, 19);
        assertEquals("微聊", name(page, 9));
        pullUp(page, page.scrollView, 29);
        assertEquals("英语单词", name(page, 19));
    }

    @Test
    public void gameIndexShowsAdsAndGamesThenMorePagesToTheEnd() {
        GameIndexFragment page = shown(open(2), GameIndexFragment.class);
        waitFor(() -> count(page, R.id.app_index_recommend) == 7);
        assertEquals(3, count(page, R.id.ad_app_index_recommend));
        assertEquals("消除大作战", name(page, 0));

        // Games go 7 + 10 = 17, then only 6 more to 23, since the last page is short.
        pullUp(page, page.scrollView, 17);
        assertEquals("地铁跑酷", name(page, 7));
        pullUp(page, page.scrollView, 23);
        // Past the last page the list stays as it is.
        pullUp(page, page.scrollView, 23);
    }

    @Test
    public void pullDownReloadsTheHeadOnce() {
        MainActivity_ main = open(1);
        AppIndexFragment apps = shown(main, AppIndexFragment.class);
        waitFor(() -> count(apps, R.id.app_index_recommend) == 9);
        pullUp(apps, apps.scrollView, 19);
        pull(apps.scrollView, true);
        // After pull-down only the 9 head apps remain. The next pull-up adds page one again,
        // giving 19 with 微聊 at 9.
        assertEquals(9, count(apps, R.id.app_index_recommend));
        pullUp(apps, apps.scrollView, 19);
        assertEquals("微聊", name(apps, 9));

        ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(2).performClick();
        GameIndexFragment games = shown(main, GameIndexFragment.class);
        waitFor(() -> count(games, R.id.app_index_recommend) == 7);
        pullUp(games, games.scrollView, 17);
        pull(games.scrollView, true);
        assertEquals(7, count(games, R.id.app_index_recommend));
        pullUp(games, games.scrollView, 17);
        assertEquals("地铁跑酷", name(games, 7));
    }

    @Test
    public void offlineTabsShowNetworkError() {
        goOffline();
        MainActivity_ main = open(1);
        BaseFragment apps = shown(main, AppIndexFragment.class);
        ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(2).performClick();
        // The app page is kept from before the switch; both pages must show netWorkError.
        for (BaseFragment page : new BaseFragment[] {apps, shown(main, GameIndexFragment.class)}) {
            waitFor(() -> page.getView().findViewById(R.id.netWorkError).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void reopenedMainScreenStartsItsIndexPagesAfresh() {
        ActivityController<MainActivity_> first = Robolectric.buildActivity(MainActivity_.class).setup();
        firstPullUps(first.get());
        // The first screen goes through pause, stop and destroy before the second is built.
        first.pause().stop().destroy();
        // the new main screen's first pull-ups add page 1 again
        assertEquals(List.of("微聊", "地铁跑酷"), firstPullUps(Robolectric.buildActivity(MainActivity_.class).setup().get()));
    }

    /** Pulls up the app and the game tab once each; gives the first app each pull adds. */
    private static List<String> firstPullUps(MainActivity_ main) {
        List<String> added = new ArrayList<String>();
        for (int tab = 1; tab <= 2; tab++) {
            ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(tab).performClick();
            BaseFragment page = shown(main, BaseFragment.class);
            // The head size is the index of the first added item: 9 for apps, 7 for games.
            int head = tab == 1 ? 9 : 7;
            waitFor(() -> count(page, R.id.app_index_recommend) == head);
            // The pull goes to the view with id homeScrollView in the page's layout.
            pull(page.getView().findViewById(R.id.homeScrollView), false);
            added.add(name(page, head));
        }
        return added;
    }

    private static MainActivity_ open(int tab) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(tab).performClick();
        return main;
    }

    private static void pullUp(BaseFragment page, PullToRefreshBase<?> view, int expected) {
        pull(view, false);
        // Counts are read from the recommend list, which the pull-ups extend.
        assertEquals(expected, count(page, R.id.app_index_recommend));
    }

    private static Adapter adapter(BaseFragment page, int id) {
        return ((AdapterView<?>) page.getView().findViewById(id)).getAdapter();
    }

    private static int count(BaseFragment page, int id) {
        return adapter(page, id).getCount();
    }

    private static String name(BaseFragment page, int position) {
        return ((SimpleAppModel) adapter(page, R.id.app_index_recommend).getItem(position)).getApp_name();
    }
}
