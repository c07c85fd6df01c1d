/*
 * Checks the settings and notification-settings screens: each switch's state is stored through
 * MarketDatabase.Setting_Service and read back when a screen is rebuilt from the same intent, and
 * a tap on a row flips both the switch and the stored value. settingsIntent captures the intent
 * the main screen starts, and each test builds its settings screen from that intent. The Launcher
 * provider answers queries for existing shortcuts, and the test sets its static installed field to
 * move between the created and already-present cases. The last test also clears
 * ResponseCacheManager through the settings screen.
 */
package com.example.netease.wyxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.common.ResponseCacheManager;
import com.example.netease.wyxh.database.MarketDatabase;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingTest extends MarketTestCase {

    /** The settings screen's intent, as the main screen's profile tab starts it. */
    private static Intent settingsIntent() {
        // A new MainActivity_ is built on every call, and only the intent it starts from
        // setting_btn is kept.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.setting_btn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static SwitchButton switchOf(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void switchReadsBackAfterReopening() {
        Intent intent = settingsIntent();
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, intent).setup().get();
        // The auto-install switch starts checked; after one tap, a rebuilt screen must show it
        // off, so the value has to come from storage rather than from the old view.
        assertTrue(switchOf(settings, R.id.auto_install_btn).isChecked());
        switchOf(settings, R.id.auto_install_btn).performClick();
        settings = Robolectric.buildActivity(SettingActivity_.class, intent).setup().get();
        assertFalse(switchOf(settings, R.id.auto_install_btn).isChecked());

        settings.findViewById(R.id.notify_setting_btn).performClick();
        // notify_setting_btn starts the notification screen, whose intent is then reused to
        // rebuild that screen and check its stored flag the same way.
        Intent notifyIntent = shadowOf(settings).getNextStartedActivity();
        SettingNotifyActivity_ notify = Robolectric.buildActivity(SettingNotifyActivity_.class, notifyIntent).setup().get();
        assertTrue(switchOf(notify, R.id.app_update_notify_btn).isChecked());
        switchOf(notify, R.id.app_update_notify_btn).performClick();
        notify = Robolectric.buildActivity(SettingNotifyActivity_.class, notifyIntent).setup().get();
        assertFalse(switchOf(notify, R.id.app_update_notify_btn).isChecked());
    }

    /** A tap on a row flips its switch and stores the inverse of what it showed, twice over. */
    private static void checkRow(Activity screen, int row, int button, String key) {
        MarketDatabase.Setting_Service store = new MarketDatabase.Setting_Service(screen);
        boolean was = switchOf(screen, button).isChecked();
        // Stored values are ints, 1 for on and 0 for off; this first assertion checks that the
        // switch and the store agree before any tap.
        assertEquals(was ? 1 : 0, store.select(key));
        // Two taps bring each row back to where it began; for example, a switch showing on stores
        // 0 after the first tap and 1 after the second.
        for (int i = 0; i < 2; i++) {
            was = !was;
            screen.findViewById(row).performClick();
            assertEquals(was, switchOf(screen, button).isChecked());
            // The key is passed as the assertion message, so a failure names the setting that
            // stored the wrong value.
            assertEquals(key, was ? 1 : 0, store.select(key));
        }
    }

    @Test
    public void rowsWriteTheInverseOfTheirSwitch() {
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, settingsIntent()).setup().get();
        // The tap goes to the row layout, the _ll id, while the state is read from the switch
        // inside it, the _btn id.
        checkRow(settings, R.id.auto_install_ll, R.id.auto_install_btn, "auto_install");
        checkRow(settings, R.id.downloaded_auto_install_ll, R.id.downloaded_auto_install_btn, "root_auto_install");
        checkRow(settings, R.id.downloaded_install_del_package_ll, R.id.downloaded_install_del_package_btn, "auto_del_pkg");
        checkRow(settings, R.id.auto_check_update_app_ll, R.id.auto_check_update_app_btn, "auto_update");
        settings.findViewById(R.id.notify_setting_btn).performClick();
        SettingNotifyActivity_ notify = Robolectric.buildActivity(SettingNotifyActivity_.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        checkRow(notify, R.id.app_update_notify_ll, R.id.app_update_notify_btn, "app_update_notify");
        checkRow(notify, R.id.app_relates_notify_ll, R.id.app_relates_notify_btn, "relates_notify");
    }

    /** A launcher that lists the shortcuts it was asked to install. */
    public static class Launcher extends ContentProvider {
        /**
         * Static, so the test can set it without holding the provider instance; the shortcut test
         * resets it to null first.
         */
        static String installed;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"title"});
            // A row comes back only when the first selection argument equals installed, so while
            // installed is null the cursor is empty and the shortcut counts as missing.
            if (args[0].equals(installed)) {
                c.addRow(new Object[] {installed});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void shortcutOnceAndCacheClearing() {
        Launcher.installed = null;
        // Registered under com.android.launcher2.settings, so queries to that authority reach this
        // provider.
        Robolectric.buildContentProvider(Launcher.class).create("com.android.launcher2.settings");
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, settingsIntent()).setup().get();
        settings.findViewById(R.id.setting_shortcut_btn).performClick();
        assertEquals("快捷方式创建成功", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(settings.getApplication()).getBroadcastIntents();
        // The last broadcast is taken as the shortcut request, and count is kept to show that the
        // second tap sends none.
        int count = sent.size();
        Intent shortcut = sent.get(count - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent start = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity_.class.getName(), start.getComponent().getClassName());

        // Setting installed to the broadcast's shortcut name makes the next query return a row, so
        // the second tap must report that the shortcut exists and send nothing.
        Launcher.installed = shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        settings.findViewById(R.id.setting_shortcut_btn).performClick();
        assertEquals("快捷方式已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(count, shadowOf(settings.getApplication()).getBroadcastIntents().size());

        ResponseCacheManager.getInstance().putResponse("home", "cached");
        settings.findViewById(R.id.setting_clear_cache_btn).performClick();
        // waitFor is used because the cached home response may be removed only after the click
        // returns.
        waitFor(() -> ResponseCacheManager.getInstance().getResponse("home") == null);
    }
}
