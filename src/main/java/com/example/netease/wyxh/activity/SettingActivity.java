/*
 * Shows four on/off preferences stored as 1/0 flags in a settings table, opens the notification
 * settings screen, adds a home-screen shortcut and clears the cache. After the views are bound,
 * afterViews creates the database service and loads each stored flag into its switch. From then
 * on, each tap on a switch or on its surrounding row writes the switch's new state back under the
 * same key. The shortcut button first asks the launcher's favorites for an entry with the app's
 * title, and only sends a create request when none is found.
 */
package com.example.netease.wyxh.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.database.MarketDatabase;
import com.example.netease.wyxh.util.Util;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseFragmentActivity {

    /**
     * Created once by initDBService; the click handlers use it without a null check, so they rely
     * on afterViews having run first.
     */
    private MarketDatabase.Setting_Service service;

    @ViewById(R.id.auto_install_btn)
    SwitchButton autoInstallSwitchButton;

    @ViewById(R.id.downloaded_auto_install_btn)
    SwitchButton downloadedAutoInstallSwitchButton;

    @ViewById(R.id.downloaded_install_del_package_btn)
    SwitchButton downloadedInstallDelPackageSwitchButton;

    @ViewById(R.id.auto_check_update_app_btn)
    SwitchButton autoCheckUpdateAppSwitchButton;

    private void initDBService() {
        if (service == null) {
            service = new MarketDatabase.Setting_Service(this);
        }
    }

    @AfterViews
    public void afterViews() {
        initDBService();
        // Only a stored value of exactly 1 turns a switch on; any other value leaves it off. The
        // click handlers below write back to the same keys.
        if (service.select("auto_install") == 1) {
            autoInstallSwitchButton.setChecked(true);
        } else {
            autoInstallSwitchButton.setChecked(false);
        }

        if (service.select("root_auto_install") == 1) {
            downloadedAutoInstallSwitchButton.setChecked(true);
        } else {
            downloadedAutoInstallSwitchButton.setChecked(false);
        }

        if (service.select("auto_del_pkg") == 1) {
            downloadedInstallDelPackageSwitchButton.setChecked(true);
        } else {
            downloadedInstallDelPackageSwitchButton.setChecked(false);
        }

        if (service.select("auto_update") == 1) {
            autoCheckUpdateAppSwitchButton.setChecked(true);
        } else {
            autoCheckUpdateAppSwitchButton.setChecked(false);
        }
    }

    /**
     * Stores the state the switch shows when the tap is handled, 1 for on and 0 for off; the row
     * handler below flips the switch itself instead.
     */
    @Click(R.id.auto_install_btn)
    public void autoInstallClick() {
        boolean ischecked = autoInstallSwitchButton.isChecked();
        if (ischecked) {
            service.update("auto_install", 1);
        } else {
            service.update("auto_install", 0);
        }
    }

    /**
     * Reads the state before the tap, flips the switch, then stores the inverse of the old state
     * so the table matches the switch: a switch that was on is turned off and 0 is saved.
     */
    @Click(R.id.auto_install_ll)
    public void autoInstallRowClick() {
        boolean ischecked = autoInstallSwitchButton.isChecked();
        autoInstallSwitchButton.setChecked(!ischecked);
        if (ischecked) {
            service.update("auto_install", 0);
        } else {
            service.update("auto_install", 1);
        }
    }

    /**
     * Switch-and-row pair for the root_auto_install key, following the same store-as-shown and
     * flip-then-store rules.
     */
    @Click(R.id.downloaded_auto_install_btn)
    public void downloadedAutoInstallClick() {
        boolean ischecked = downloadedAutoInstallSwitchButton.isChecked();
        if (ischecked) {
            service.update("root_auto_install", 1);
        } else {
            service.update("root_auto_install", 0);
        }
    }

    @Click(R.id.downloaded_auto_install_ll)
    public void downloadedAutoInstallRowClick() {
        boolean ischecked = downloadedAutoInstallSwitchButton.isChecked();
        downloadedAutoInstallSwitchButton.setChecked(!ischecked);
        if (ischecked) {
            service.update("root_auto_install", 0);
        } else {
            service.update("root_auto_install", 1);
        }
    }

    /**
     * Pair for auto_del_pkg, handled the same way.
     */
    @Click(R.id.downloaded_install_del_package_btn)
    public void downloadedInstallDelPackageClick() {
        boolean ischecked = downloadedInstallDelPackageSwitchButton.isChecked();
        if (ischecked) {
            service.update("auto_del_pkg", 1);
        } else {
            service.update("auto_del_pkg", 0);
        }
    }

    @Click(R.id.downloaded_install_del_package_ll)
    public void downloadedInstallDelPackageRowClick() {
        boolean ischecked = downloadedInstallDelPackageSwitchButton.isChecked();
        downloadedInstallDelPackageSwitchButton.setChecked(!ischecked);
        if (ischecked) {
            service.update("auto_del_pkg", 0);
        } else {
            service.update("auto_del_pkg", 1);
        }
    }

    /**
     * Pair for auto_update, handled the same way.
     */
    @Click(R.id.auto_check_update_app_btn)
    public void autoCheckUpdateAppClick() {
        boolean ischecked = autoCheckUpdateAppSwitchButton.isChecked();
        if (ischecked) {
            service.update("auto_update", 1);
        } else {
            service.update("auto_update", 0);
        }
    }

    @Click(R.id.auto_check_update_app_ll)
    public void autoCheckUpdateAppRowClick() {
        boolean ischecked = autoCheckUpdateAppSwitchButton.isChecked();
        autoCheckUpdateAppSwitchButton.setChecked(!ischecked);
        if (ischecked) {
            service.update("auto_update", 0);
        } else {
            service.update("auto_update", 1);
        }
    }

    /**
     * Opens the same notification settings screen as notifySettingShow; both start the generated
     * SettingNotifyActivity_ subclass.
     */
    @Click(R.id.setting_connect_pc_btn)
    public void settingConnectPcShow() {
        this.startActivity(new Intent(this, SettingNotifyActivity_.class));
    }

    @Click(R.id.notify_setting_btn)
    public void notifySettingShow() {
        this.startActivity(new Intent(this, SettingNotifyActivity_.class));
    }

    @Click(R.id.setting_shortcut_btn)
    public void settingShortcutClick() {
        // The success toast follows sending the broadcast, not any confirmation from the launcher.
        if (checkExistsShortcut() == false) {
            createShortcut();
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.setting_shortcut_sucess), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.setting_shortcut_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for an existing shortcut by asking the launcher's favorites provider for rows whose
     * title equals the app label. If reading the label throws, title stays null and the query runs
     * with that null argument. A null cursor or zero rows counts as no shortcut, and a non-null
     * cursor is always closed.
     */
    private boolean checkExistsShortcut() {
        boolean result = false;
        String title = null;
        try {
            PackageManager pm = this.getPackageManager();
            title = pm.getApplicationLabel(pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {

        }
        final String uriStr;
        // Devices below API level 8 use the older launcher provider authority; all others use the
        // launcher2 one.
        if (Build.VERSION.SDK_INT < 8) {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }

        Cursor c = this.getContentResolver().query(Uri.parse(uriStr), null, "title=?", new String[]{title}, null);

        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }

        return result;
    }

    private void createShortcut() {
        // Builds an install-shortcut broadcast named after the app_name string, with duplicate set
        // false, an icon from ic_launcher and a MAIN intent that starts SplashActivity_ in this
        // package.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));

        shortcut.putExtra("duplicate", false);

        ComponentName comp = new ComponentName(this.getPackageName(), SplashActivity_.class.getName());

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        this.sendBroadcast(shortcut);
    }

    @Click(R.id.setting_clear_cache_btn)
    public void settingClearCacheClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.clearCache(getApplicationContext());
            }
        }).start();
    }

    @Click(R.id.black)
    public void back() {
        this.finish();
    }
}
