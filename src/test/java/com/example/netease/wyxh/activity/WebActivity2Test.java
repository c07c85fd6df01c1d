/*
 * Tests the portal web screen WebActivity2_: on start it loads the portal home page, a new intent
 * carrying a SimpleInfoModel under the extra info switches both the title and the page, and its
 * WebViewClient decides what each link opens. follow builds a new screen for each link, so every
 * case starts from the same state, and reports whether the screen finished and which screen it
 * started.
 */
package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimpleInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebActivity2Test extends MarketTestCase {

    @Test
    public void portalShowsHomeThenTheInfoItIsGiven() {
        ActivityController<WebActivity2_> controller = Robolectric.buildActivity(WebActivity2_.class).setup();
        WebActivity2_ web = controller.get();
        WebView view = web.findViewById(R.id.webView1);
        assertEquals("http://portal.example/apps/home", shadowOf(view).getLastLoadedUrl());
        // onPageFinished is called directly on the screen's own client, and the loading bar must
        // be GONE afterwards.
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://portal.example/apps/home");
        assertEquals(View.GONE, web.findViewById(R.id.loadingBar).getVisibility());

        SimpleInfoModel info = new SimpleInfoModel();
        info.setInfo_title("新游攻略");
        info.setInfo_url("http://api.market.example/info/1.html");
        // newIntent goes through the same controller, so the screen already showing the home page
        // is reused and only its title and url change.
        controller.newIntent(new Intent(web, WebActivity2_.class).putExtra("info", info));
        assertEquals("新游攻略", ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("http://api.market.example/info/1.html", shadowOf(view).getLastLoadedUrl());
    }

    /** Follows a link in a fresh portal screen; answers the screen it opened, or null. */
    private static String follow(String url, boolean closes) {
        WebActivity2_ web = Robolectric.buildActivity(WebActivity2_.class).setup().get();
        WebView view = web.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client returns true for the link, yet the last loaded url must equal it, so the
        // screen loads the link in its own view.
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(closes, web.isFinishing());
        Intent next = shadowOf(web).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void apkAndMp4LinksOpenOtherScreens() {
        // A plain page stays on the screen, while an .apk link opens MainActivity_ and an .mp4
        // link opens WebActivity3_; both of those finish the portal screen.
        assertNull(follow("http://portal.example/apps/list", false));
        assertEquals(MainActivity_.class.getName(), follow("http://portal.example/apps/music.apk", true));
        assertEquals(WebActivity3_.class.getName(), follow("http://portal.example/video/intro.mp4", true));
    }
}
