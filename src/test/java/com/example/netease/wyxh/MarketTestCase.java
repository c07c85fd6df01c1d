package com.example.netease.wyxh;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.example.netease.wyxh.common.ResponseCacheManager;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.fragment.AppIndexFragment;
import com.example.netease.wyxh.fragment.GameIndexFragment;
import com.example.netease.wyxh.fragment.HomeIndexFragment;
import com.example.netease.wyxh.fragment.InfoGridFragment;
import com.iappv.pulltorefresh.PullToRefreshBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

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
        UserConfig.setUser(null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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

    /** A finger drag down at the top (down) or up at the end of a pull-to-refresh view, until its refresh ends. */
    public static void pull(PullToRefreshBase<?> view, boolean down) {
        View inner = view.getRefreshableView();
        if (inner instanceof AbsListView) {
            ((AbsListView) inner).setSelection(down ? 0 : ((AbsListView) inner).getCount() - 1);
        } else {
            inner.scrollTo(0, down ? 0 : Integer.MAX_VALUE / 2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        float from = down ? 20 : 420;
        float to = down ? 420 : 20;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 10, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue("the drag did not count as a pull", inner.getTranslationY() != 0);
        waitFor(() -> inner.getTranslationY() == 0);
    }
}
