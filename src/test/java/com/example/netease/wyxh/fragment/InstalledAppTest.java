/*
 * Robolectric test of the downloads screen's installed-apps tab. It installs a user app and a
 * system app, opens tab 2 of the top indicator, and checks that only the user app is listed, with
 * its name and version. It also checks that its uninstall button starts ACTION_DELETE for its
 * package and that clicking its row opens the application details settings.
 */
package com.example.netease.wyxh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.MarketTestCase;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.DownloadActivity_;
import com.example.netease.wyxh.activity.MainActivity_;
import com.example.netease.wyxh.model.InstalledAppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InstalledAppTest extends MarketTestCase {

    @Test
    public void installedAppsListUninstallAndSystemDetails() {
        install("com.example.music", 600, 0);
        // FLAG_SYSTEM marks this package as a system app, which the list must leave out.
        install("com.example.system", 1, ApplicationInfo.FLAG_SYSTEM);
        DownloadActivity_ downloads = openDownloads(Robolectric.buildActivity(MainActivity_.class).setup().get());
        ((ViewGroup) downloads.findViewById(R.id.top_indicator)).getChildAt(2).performClick();
        ListView list = listOf(downloads, InstalledAppFragment.class);
        waitFor(() -> list.getAdapter().getCount() > 0);

        // The position is searched for because the list may hold other packages; it stays -1 if
        // music is missing.
        int music = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String pkg = ((InstalledAppInfo) list.getAdapter().getItem(i)).getPkgName();
            assertFalse(pkg.equals("com.example.system"));
            if (pkg.equals("com.example.music")) {
                music = i;
            }
        }
        View row = list.getAdapter().getView(music, null, list);
        assertEquals("music", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // The version text is 版本： followed by the 600 passed to install.
        assertEquals("版本：600", ((TextView) row.findViewById(R.id.app_version)).getText().toString());

        // Clears activities queued earlier so the next one read is the uninstall request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.app_uninstallbtn).performClick();
        Intent uninstall = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.music", uninstall.getDataString());

        // Position and id are both the music row's position.
        list.performItemClick(row, music, music);
        Intent details = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.music", details.getDataString());
    }
}
