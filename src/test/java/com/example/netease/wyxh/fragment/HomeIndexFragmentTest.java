/*
 * Robolectric tests of the main screen's home page, covering six things. They check the banner and
 * the recommend, info and special grids, and the "more" grid that grows by ten apps with each
 * pull-up. They also cover pull-down reload, the buttons that switch tabs, the offline error, and
 * a reopened main screen. The fields hold the screen's controller, the activity and the home
 * fragment; open() sets all three and must run first, since every helper reads them.
 */
package com.example.netease.wyxh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.model.SimpleAppModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeIndexFragmentTest extends MarketTestCase {

    /**
     * Kept so a test can close the screen through pause, stop and destroy before opening another.
     */
    private ActivityController<MainActivity_> screen;
    private MainActivity_ main;
    private HomeIndexFragment home;

    /**
     * The more view stays hidden until the first pull-up. Each pull-up adds ten apps (10, then
     * 20), and position 10 starts the second page.
     */
    @Test
    public void homePageShowsSectionsAndAddsMorePages() {
        open();
        assertEquals(6, ((ViewGroup) view(R.id.bannerAdView).findViewById(R.id.baner_pager)).getChildCount());
        assertEquals(9, count(R.id.recommend_app_grid));
        assertEquals("极速清理大师", name(R.id.recommend_app_grid, 0));
        assertEquals(7, count(R.id.recommend_game_grid));
        assertEquals("消除大作战", name(R.id.recommend_game_grid, 0));
        assertEquals(4, count(R.id.hot_info_grid));
        assertEquals(2, count(R.id.more_special_grid));
        assertEquals(View.GONE, view(R.id.content_home_index_more_view).getVisibility());

        pullUp(10);
        assertEquals(View.VISIBLE, view(R.id.content_home_index_more_view).getVisibility());
        assertEquals("微聊", name(R.id.more_app_grid, 0));
        pullUp(20);
        assertEquals("极速清理大师", name(R.id.more_app_grid, 10));
    }

    @Test
    public void pullDownReloadsHeadAndMorePagesStartAgain() {
        open();
        pullUp(10);
        pullUp(20);
        Adapter before = adapter(R.id.recommend_app_grid);
        // Pull-down gives the recommended grid a new adapter and hides the more view. The next
        // pull-up yields 10, not 30, so paging restarted at page one.
        pull(home.scrollView, true);
        assertTrue(adapter(R.id.recommend_app_grid) != before);
        assertEquals(View.GONE, view(R.id.content_home_index_more_view).getVisibility());

        pullUp(10);
        assertEquals("微聊", name(R.id.more_app_grid, 0));
    }

    @Test
    public void moreButtonsSwitchTabs() {
        open();
        view(R.id.more_special_app).performClick();
        assertShown(AppIndexFragment.class, 1);
        // Tab 0 is clicked between checks so that each more button is pressed from the home page.
        tabBar(R.id.naviBar).getChildAt(0).performClick();
        view(R.id.more_special_game).performClick();
        assertShown(GameIndexFragment.class, 2);
        tabBar(R.id.naviBar).getChildAt(0).performClick();
        view(R.id.more_info).performClick();
        // The info button leaves bottom tab 0 selected and selects the third entry of the top
        // indicator.
        assertShown(InfoGridFragment.class, 0);
        assertTrue(tabBar(R.id.top_indicator).getChildAt(2).isSelected());
    }

    @Test
    public void offlineHomeShowsNetworkError() {
        goOffline();
        open();
        waitFor(() -> view(R.id.netWorkError).getVisibility() == View.VISIBLE);
        assertEquals(null, adapter(R.id.recommend_app_grid));
    }

    @Test
    public void reopenedMainScreenStartsTheMorePagesAfresh() {
        open();
        pullUp(10);
        // Fully closing the first screen checks that the next one does not continue the more pages
        // from 10.
        screen.pause().stop().destroy();
        open();
        assertEquals(View.GONE, view(R.id.content_home_index_more_view).getVisibility());
        pullUp(10);
        assertEquals("微聊", name(R.id.more_app_grid, 0));
    }

    /** The main screen with its home page loaded (or its network error shown). */
    private void open() {
        screen = Robolectric.buildActivity(MainActivity_.class).setup();
        main = screen.get();
        home = shown(main, HomeIndexFragment.class);
        // Either outcome ends the wait, so the same helper serves online and offline tests.
        waitFor(() -> adapter(R.id.recommend_app_grid) != null
                || view(R.id.netWorkError).getVisibility() == View.VISIBLE);
    }

    private void pullUp(int expected) {
        // false pulls up; the more grid's count is then checked against the running total.
        pull(home.scrollView, false);
        assertEquals(expected, count(R.id.more_app_grid));
    }

    private void assertShown(Class<? extends Fragment> type, int tab) {
        // The fragment now on screen must be the given type, with the home fragment hidden behind
        // it and the given bottom tab selected.
        assertTrue(type.isInstance(shown(main, Fragment.class)));
        assertTrue(home.isHidden());
        assertTrue(tabBar(R.id.naviBar).getChildAt(tab).isSelected());
    }

    private ViewGroup tabBar(int id) {
        return main.findViewById(id);
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private Adapter adapter(int id) {
        return ((AdapterView<?>) view(id)).getAdapter();
    }

    private int count(int id) {
        return adapter(id).getCount();
    }

    private String name(int id, int position) {
        return ((SimpleAppModel) adapter(id).getItem(position)).getApp_name();
    }
}
