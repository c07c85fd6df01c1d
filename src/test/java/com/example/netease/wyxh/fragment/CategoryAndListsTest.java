/*
 * UI tests for the category and ranked-list tabs of the main screen, driven through Robolectric.
 * open clicks a bottom tab and one of its sub-tabs and returns the shown fragment. In these tests
 * tab 1 sub-tab 1 is the app categories, tab 2 sub-tab 1 the game categories, and tab 1 sub-tab 2
 * the ranked list. pull with false pulls up for the next page and pull with true pulls down to
 * start over. Loads finish in the background, so checks wait on adapter counts before asserting.
 */
package com.example.netease.wyxh.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.CategoryActivity_;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.model.SimpleCategoryModel;
import com.iappv.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CategoryAndListsTest extends MarketTestCase {

    @Test
    public void categoryMoreButtonOpensThatCategorysApps() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        CategoryFragment apps = (CategoryFragment) open(main, 1, 1);
        waitFor(() -> apps.categoryAdapter.getCount() > 0);
        // The six app categories must appear in exactly this order, as read from the adapter by
        // titles.
        assertEquals(Arrays.asList("系统工具", "影音播放", "生活服务", "社交通讯", "学习教育", "拍摄美化"),
                titles(apps.categoryAdapter));

        // The first category's screen shows these six apps, compared as a set because their order
        // is not checked.
        ListView list = openFirstCategory(main, apps);
        assertEquals(new HashSet<String>(Arrays.asList("极速清理大师", "安全手机管家", "文件快传", "手电筒", "省电助手", "扫码助手")),
                new HashSet<String>(names(list.getAdapter())));
        // a reload that brings the categories in another order: the first row opens its new one
        List<SimpleCategoryModel> reordered = new ArrayList<SimpleCategoryModel>(apps.categorys);
        Collections.reverse(reordered);
        apps.receiveData(reordered);
        waitFor(() -> titles(apps.categoryAdapter).get(0).equals("拍摄美化"));
        openFirstCategory(main, apps);

        CategoryFragment games = (CategoryFragment) open(main, 2, 1);
        waitFor(() -> games.categoryAdapter.getCount() > 0);
        assertEquals(Arrays.asList("休闲益智", "角色扮演", "动作冒险", "棋牌桌游", "体育竞速"), titles(games.categoryAdapter));
        // Pulling up on the game categories fetches the list again. The same five titles in the
        // same order mean nothing is appended twice.
        pull(games.categoryGird, false); // the whole list comes again: each category still once
        assertEquals(Arrays.asList("休闲益智", "角色扮演", "动作冒险", "棋牌桌游", "体育竞速"), titles(games.categoryAdapter));
    }

    @Test
    public void closedMainScreenLeavesNoRowFollowingDownloads() {
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        CategoryFragment apps = (CategoryFragment) open(screen.get(), 1, 1);
        // Once rows are laid out there are DataChanger observers; after destroy there must be none
        // left, so no row keeps listening.
        waitFor(() -> apps.categoryGird.getRefreshableView().getChildCount() > 0);
        assertTrue(DataChanger.getInstance().countObservers() > 0);
        screen.pause().stop().destroy();
        assertEquals(0, DataChanger.getInstance().countObservers());
    }

    @Test
    public void rankedListAddsTheNextPageOnPullUp() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppGridFragment ranked = (AppGridFragment) open(main, 1, 2);
        waitFor(() -> ranked.appAdapter.getCount() > 0);
        // The first page holds 10 apps, led by 微聊.
        assertEquals(10, ranked.appAdapter.getCount());
        assertEquals("微聊", names(ranked.appAdapter).get(0));

        pull(ranked.essentialGrid, false);
        // One pull up adds ten more. Twenty distinct names means page two repeats nothing from
        // page one.
        assertEquals(20, new HashSet<String>(names(ranked.appAdapter)).size());
    }

    @Test
    public void listsKeepTheirRowsPastTheLastPageAndStartOverOnPullDown() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppGridFragment ranked = (AppGridFragment) open(main, 1, 2);
        waitFor(() -> ranked.appAdapter.getCount() > 0);
        List<String> first = names(ranked.appAdapter);
        pull(ranked.essentialGrid, false);
        pull(ranked.essentialGrid, false);
        // Two pull ups give 24 rows (10 + 10 + 4). The third pull up, past the end, adds nothing.
        assertEquals(24, ranked.appAdapter.getCount());
        pull(ranked.essentialGrid, false);
        assertEquals(24, ranked.appAdapter.getCount());
        pull(ranked.essentialGrid, true);
        // Pull down replaces the rows with exactly the first page, in the same order.
        assertEquals(first, names(ranked.appAdapter));

        CategoryFragment categories = (CategoryFragment) open(main, 1, 1);
        waitFor(() -> categories.categoryAdapter.getCount() > 0);
        ListView list = openFirstCategory(main, categories);
        // The adapter's ListView sits inside a PullToRefreshListView, reached as its parent.
        PullToRefreshListView pullList = (PullToRefreshListView) list.getParent();
        pull(pullList, false);
        // The category's six apps fit on one page, so neither pull changes the count.
        assertEquals(6, list.getAdapter().getCount());
        pull(pullList, true);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void offlineCategoryAndRankedListsShowTheNetworkErrorUntilAPullDownLoadsThem() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The live connection is saved first so it can be restored after the offline loads fail.
        goOffline();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        CategoryFragment categories = (CategoryFragment) open(main, 1, 1);
        waitFor(() -> categories.netWorkErrorView.getVisibility() == View.VISIBLE);
        AppGridFragment ranked = (AppGridFragment) open(main, 1, 2);
        waitFor(() -> ranked.netWorkErrorView.getVisibility() == View.VISIBLE);

        // Back online, only a pull down clears each error. open(main, 1, 1) switches back so the
        // category list is the one pulled.
        shadowOf(cm).setActiveNetworkInfo(online);
        pull(ranked.essentialGrid, true);
        assertEquals(View.GONE, ranked.netWorkErrorView.getVisibility());
        open(main, 1, 1);
        pull(categories.categoryGird, true);
        // The pull down loads all six categories and hides the error.
        assertEquals(6, categories.categoryAdapter.getCount());
        assertEquals(View.GONE, categories.netWorkErrorView.getVisibility());
    }

    @Test
    public void aCategoryPulledPastItsEndThenReplacedShowsTheNewCategory() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        CategoryFragment categories = (CategoryFragment) open(main, 1, 1);
        waitFor(() -> categories.categoryAdapter.getCount() > 0);
        ActivityController<CategoryActivity_> screen = Robolectric.buildActivity(CategoryActivity_.class,
                moreIntent(main, categories, 0)).setup();
        PullToRefreshListView pullList = screen.get().findViewById(R.id.pull_list_view);
        ListView list = pullList.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 6);
        // Pulls up past the end of the first category.
        pull(pullList, false);
        // newIntent delivers the second category's intent to the same screen, which must then list
        // exactly that category's four apps.
        screen.newIntent(moreIntent(main, categories, 1));
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(new HashSet<String>(Arrays.asList("天天音乐", "影视大全", "收音机FM", "听书神器")),
                new HashSet<String>(names(list.getAdapter())));
    }

    /** The intent that a category row's more button starts. */
    static Intent moreIntent(MainActivity_ main, CategoryFragment categories, int position) {
        // The row is built with no convertView, so it is bound to the given position. The more
        // click is recorded on main and read back as the next started activity.
        View row = categories.categoryAdapter.getView(position, null, categories.categoryGird.getRefreshableView());
        row.findViewById(R.id.more_category_btn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks a bottom tab, then one of its sub-tabs, and gives the fragment shown. */
    static Fragment open(MainActivity_ main, int tab, int subTab) {
        ((LinearLayout) main.findViewById(R.id.naviBar)).getChildAt(tab).performClick();
        ((LinearLayout) main.findViewById(R.id.top_indicator)).getChildAt(subTab).performClick();
        // After the bottom tab and then the sub-tab are clicked, returns whatever fragment is
        // shown; callers cast it to the type they expect for that pair.
        return shown(main, Fragment.class);
    }

    /** Presses the first category row's more button; gives the loaded app list of the screen it opens. */
    static ListView openFirstCategory(MainActivity_ main, CategoryFragment categories) {
        // The title is read before the click so the opened screen's title can be checked against
        // the row that was pressed.
        View row = categories.categoryAdapter.getView(0, null, categories.categoryGird.getRefreshableView());
        String title = ((TextView) row.findViewById(R.id.category_title)).getText().toString();
        row.findViewById(R.id.more_category_btn).performClick();
        CategoryActivity_ screen = next(main, CategoryActivity_.class);
        assertEquals(title, ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_list_view)).getRefreshableView();
        // The app list loads in the background, so this waits for rows before returning.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    static List<String> titles(Adapter adapter) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to SimpleCategoryModel, so only category adapters may be passed;
            // titles come back in adapter order.
            list.add(((SimpleCategoryModel) adapter.getItem(i)).getCategory_title());
        }
        return list;
    }
}
