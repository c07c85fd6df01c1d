/*
 * Shows two notification switches, one for app updates and one for related apps, each stored as a
 * 1/0 flag in the settings table. afterViews creates the database service and turns each switch on
 * only when its stored value is exactly 1. Each switch has two handlers: one for the switch
 * itself, which saves the state it shows, and one for its row, which flips the switch and saves
 * the inverse of the old state.
 */
package com.example.netease.wyxh.activity;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.database.MarketDatabase;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_notify)
public class SettingNotifyActivity extends BaseFragmentActivity {

    /**
     * Set in afterViews; the click handlers assume it already exists.
     */
    private MarketDatabase.Setting_Service service;

    @ViewById(R.id.app_update_notify_btn)
    SwitchButton updateSwitchButton;

    @ViewById(R.id.app_relates_notify_btn)
    SwitchButton relatesSwitchButton;

    private void initDBService() {
        if (service == null) {
            service = new MarketDatabase.Setting_Service(this);
        }
    }

    @AfterViews
    public void afterViews() {
        initDBService();
        if (service.select("app_update_notify") == 1) {
            updateSwitchButton.setChecked(true);
        } else {
            updateSwitchButton.setChecked(false);
        }

        if (service.select("relates_notify") == 1) {
            relatesSwitchButton.setChecked(true);
        } else {
            relatesSwitchButton.setChecked(false);
        }
    }

    @Click(R.id.black)
    public void back() {
        this.finish();
    }

    /**
     * Row tap: an unchecked switch is turned on and 1 is written to app_update_notify.
     */
    @Click(R.id.app_update_notify_ll)
    public void updateNotifyRowClick() {
        boolean ischecked = updateSwitchButton.isChecked();
        updateSwitchButton.setChecked(!ischecked);
        if (ischecked) {
            service.update("app_update_notify", 0);
        } else {
            service.update("app_update_notify", 1);
        }
    }

    /**
     * Saves what the switch shows, 1 for on and 0 for off.
     */
    @Click(R.id.app_update_notify_btn)
    public void updateNotifyClick() {
        boolean ischecked = updateSwitchButton.isChecked();
        if (ischecked) {
            service.update("app_update_notify", 1);
        } else {
            service.update("app_update_notify", 0);
        }
    }


    /**
     * Same flip-then-store rule for relates_notify.
     */
    @Click(R.id.app_relates_notify_ll)
    public void relatesNotifyRowClick() {
        boolean ischecked = relatesSwitchButton.isChecked();
        relatesSwitchButton.setChecked(!ischecked);
        if (ischecked) {
            service.update("relates_notify", 0);
        } else {
            service.update("relates_notify", 1);
        }
    }

    @Click(R.id.app_relates_notify_btn)
    public void relatesNotifyClick() {
        boolean ischecked = relatesSwitchButton.isChecked();
        if (ischecked) {
            service.update("relates_notify", 1);
        } else {
            service.update("relates_notify", 0);
        }
    }
}
