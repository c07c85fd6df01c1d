package com.example.netease.wyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.example.netease.wyxh.activity.DownloadActivity_;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.common.ResponseCacheManager;
import com.example.netease.wyxh.config.UserConfig;
import com.example.netease.wyxh.downloader.DataChanger;
import com.example.netease.wyxh.downloader.DownloadService;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.iappv.pulltorefresh.PullToRefreshBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import market.MarketServer;

/**
 * Runs the app under Robolectric with the market stand-in behind the JVM's proxy setting, so the
 * app's fixed URLs reach it. Statics that outlive one test's application are reset before each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestCase {

    /**
     * Static, so one server is started on first use and serves every test in this JVM.
     */
    protected static MarketServer server;

    @Before
    public void startMarket() throws Exception {
        if (server == null) {
            server = MarketServer.start();
        }
        // Reapplied before each test because some tests point http.proxyPort at 1 so that requests
        // fail.
        server.useAsProxy();
        // A delay set by an earlier test would otherwise carry over.
        server.setDownloadDelay(0);
        // These statics outlive one test's application. Clearing them makes the app build new ones
        // for this test.
        ReflectionHelpers.setStaticField(DownloadService.class, "DOWNLOAD_MANAGER", null);
        ReflectionHelpers.setStaticField(DataChanger.class, "instance", null);
        ResponseCacheManager.getInstance().clear();
        UserConfig.setUser(null);
        // With no default instance, EventBus.getDefault builds a new bus, so no subscriber from an
        // earlier test remains.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 20 seconds. Each round runs the posted work, checks, then sleeps 20 ms so
        // background threads can progress.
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
            // An exception from the condition, or an interrupted sleep, fails the test.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** A finger drag down at the top (down) or up at the end of a pull-to-refresh view, until its refresh ends. */
    public static void pull(PullToRefreshBase<?> view, boolean down) {
        // The content is first put at its start (pull down) or its end (pull up), where a drag can
        // count as a pull.
        View inner = view.getRefreshableView();
        if (inner instanceof AbsListView) {
            ((AbsListView) inner).setSelection(down ? 0 : ((AbsListView) inner).getCount() - 1);
        } else {
            inner.scrollTo(0, down ? 0 : Integer.MAX_VALUE / 2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A 400-pixel drag: y from 20 to 420 to pull down, from 420 to 20 to pull up.
        float from = down ? 20 : 420;
        float to = down ? 420 : 20;
        long downTime = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        // DOWN at the start, MOVE halfway (220), MOVE at the end, UP at the end, 50 ms apart.
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            // before the finger lifts, the content follows it if the drag counts as a pull
            assertTrue("the drag did not count as a pull", i < 3 || inner.getTranslationY() != 0);
            MotionEvent e = MotionEvent.obtain(downTime, downTime + i * 50, actions[i], 10, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // The refresh has ended once the content is back at translation 0.
        waitFor(() -> inner.getTranslationY() == 0);
    }

    /** Builds the screen the activity has just started, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when another screen was started. With none started, the intent is null and this
        // throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The fragment the screen shows, which must be of the given class. */
    public static <T extends Fragment> T shown(Activity screen, Class<T> type) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Takes the first visible fragment. A shown fragment of another class makes the
                // cast throw.
                return type.cast(f);
            }
        }
        throw new AssertionError("no fragment shown");
    }

    /** The downloads screen, opened from the main screen's profile entry. */
    public static DownloadActivity_ openDownloads(MainActivity_ main) {
        main.findViewById(R.id.btn_downloadList).performClick();
        return next(main, DownloadActivity_.class);
    }

    /** The list of the downloads screen's fragment of the given type. */
    public static ListView listOf(DownloadActivity_ downloads, Class<? extends Fragment> type) {
        for (Fragment f : downloads.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        // Null when no fragment of that type is attached.
        return null;
    }

    /** The system installs a package (its label the last part of its name). */
    public static void install(String pkg, int versionCode, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The version name is the code as text, so 3 gives "3".
        info.versionName = versionCode + "";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // Example: "com.example.music" is labelled "music". A name without a dot is its own label.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** No active network from now on. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The app names of an adapter's rows. */
    public static List<String> names(Adapter adapter) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row must hold a SimpleAppModel, or the cast throws.
            list.add(((SimpleAppModel) adapter.getItem(i)).getApp_name());
        }
        return list;
    }
}
