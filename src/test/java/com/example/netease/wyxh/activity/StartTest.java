/*
 * Checks the launch path: the splash screen starts MainActivity_, and a main screen built from
 * that same intent loads the recommended grid, whose first app must be 极速清理大师.
 */
package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimpleAppModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends MarketTestCase {

    @Test
    public void splashOpensMainScreenWithHomePage() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        GridView grid = main.findViewById(R.id.recommend_app_grid);
        // The condition waits for a non-empty adapter, not just a set one, so getItem(0) is never
        // read from an empty list.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals("极速清理大师", ((SimpleAppModel) grid.getAdapter().getItem(0)).getApp_name());
    }
}
