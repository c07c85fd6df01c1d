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

/** The app and game tabs' first pages: ads and recommended apps, then "more" pages on pull-up. */
public class IndexPagesTest extends MarketTestCase {

    @Test
    public void appIndexShowsAdsAndAppsThenMorePages() {
        AppIndexFragment page = AppIndexFragment.newInstance();
        open(1);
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
        GameIndexFragment page = GameIndexFragment.newInstance();
        open(2);
        waitFor(() -> count(page, R.id.app_index_recommend) == 7);
        assertEquals(3, count(page, R.id.ad_app_index_recommend));
        assertEquals("消除大作战", name(page, 0));

        pullUp(page, page.scrollView, 17);
        assertEquals("地铁跑酷", name(page, 7));
        pullUp(page, page.scrollView, 23);
        // Past the last page the list stays as it is.
        pullUp(page, page.scrollView, 23);
    }

    @Test
    public void pullDownReloadsTheHeadOnce() {
        AppIndexFragment apps = AppIndexFragment.newInstance();
        GameIndexFragment games = GameIndexFragment.newInstance();
        MainActivity_ main = open(1);
        waitFor(() -> count(apps, R.id.app_index_recommend) == 9);
        pullUp(apps, apps.scrollView, 19);
        pull(apps.scrollView, true);
        assertEquals(9, count(apps, R.id.app_index_recommend));
        pullUp(apps, apps.scrollView, 19);
        assertEquals("微聊", name(apps, 9));

        ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(2).performClick();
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
        ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(2).performClick();
        for (BaseFragment page : new BaseFragment[] {AppIndexFragment.newInstance(), GameIndexFragment.newInstance()}) {
            waitFor(() -> page.getView().findViewById(R.id.netWorkError).getVisibility() == View.VISIBLE);
        }
    }

    private static MainActivity_ open(int tab) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.naviBar)).getChildAt(tab).performClick();
        return main;
    }

    private static void pullUp(BaseFragment page, PullToRefreshBase<?> view, int expected) {
        pull(view, false);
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
