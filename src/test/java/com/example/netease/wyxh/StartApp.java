/*
 * Acts as a runnable entry point rather than a check: it builds the splash activity, takes the
 * intent that activity started to build the main activity, waits until the recommended-app grid
 * has an adapter, then prints the tab labels, the home sub-tab labels and the titles in four
 * grids. It makes no assertions of its own; it fails only when waitFor times out or a helper's
 * cast or lookup fails.
 */
package com.example.netease.wyxh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.activity.SplashActivity_;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleInfoModel;
import com.example.netease.wyxh.model.SimpleSpecialModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): runs the launcher under Robolectric against the market
 * stand-in, follows it to the main screen, lets the home page load and prints what it shows.
 */
public class StartApp extends MarketTestCase {

    @Test
    public void start() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // The splash screen must have started its successor during setup for this intent to exist.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        // Only the app grid's adapter is awaited; the other three grids are read right after, so
        // their adapters must be set by then.
        waitFor(() -> ((android.widget.GridView) main.findViewById(R.id.recommend_app_grid)).getAdapter() != null);
        System.out.println("Main screen: " + next.getComponent().getClassName());
        System.out.println("Tabs: " + texts(main.findViewById(R.id.naviBar)));
        System.out.println("Home sub-tabs: " + texts(main.findViewById(R.id.top_indicator)));
        System.out.println("Recommended apps: " + names(main, R.id.recommend_app_grid));
        System.out.println("Recommended games: " + names(main, R.id.recommend_game_grid));
        System.out.println("Hot infos: " + names(main, R.id.hot_info_grid));
        System.out.println("Specials: " + names(main, R.id.more_special_grid));
    }

    /**
     * Every child of the bar is cast to TextView, so any other kind of child would throw
     * ClassCastException.
     */
    private static List<String> texts(LinearLayout parent) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            list.add(((TextView) parent.getChildAt(i)).getText().toString());
        }
        return list;
    }

    private static List<String> names(MainActivity_ main, int gridId) {
        Adapter adapter = ((android.widget.AdapterView<?>) main.findViewById(gridId)).getAdapter();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The title getter is picked by item type; any item that is neither an app nor an info
            // is cast to SimpleSpecialModel.
            list.add(item instanceof SimpleAppModel ? ((SimpleAppModel) item).getApp_name()
                    : item instanceof SimpleInfoModel ? ((SimpleInfoModel) item).getInfo_title()
                    : ((SimpleSpecialModel) item).getSpecial_title());
        }
        return list;
    }
}
