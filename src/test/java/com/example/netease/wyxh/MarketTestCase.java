package com.example.netease.wyxh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.netease.wyxh.common.ResponseCacheManager;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.fragment.AppIndexFragment;
import com.example.netease.wyxh.fragment.GameIndexFragment;
import com.example.netease.wyxh.fragment.HomeIndexFragment;
import com.example.netease.wyxh.fragment.InfoGridFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import market.MarketServer;

/**
 * Runs the app under Robolectric with the market stand-in behind the JVM's proxy setting, so the
 * app's fixed URLs reach it. Statics that outlive one test's application are reset before each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestCase {

    protected static MarketServer server;

    @Before
    public void startMarket() throws Exception {
        if (server == null) {
            server = MarketServer.start();
        }
        server.useAsProxy();
        server.setDownloadDelay(0);
        ReflectionHelpers.setStaticField(DownloadService.class, "DOWNLOAD_MANAGER", null);
        ReflectionHelpers.setStaticField(DataChanger.class, "instance", null);
        for (Class<?> c : new Class<?>[] {HomeIndexFragment.class, AppIndexFragment.class,
                GameIndexFragment.class, InfoGridFragment.class}) {
            ReflectionHelpers.setStaticField(c, "fragment", null);
        }
        ResponseCacheManager.getInstance().clear();
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
