/*
 * Shows the download manager as three tabs over one container. afterViews inflates one title view
 * per entry in TAB_TITLES and adds all three fragments at once. selectTab then shows the fragment
 * whose position matches the tapped title and hides the others. The update fragment is given this
 * activity as its listener and calls OnUpdateCount, which rewrites the update tab's title with the
 * size of the session's update map.
 */
package com.example.netease.wyxh.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.fragment.DownloadFragment;
import com.example.netease.wyxh.fragment.InstalledAppFragment;
import com.example.netease.wyxh.fragment.UpdateAppFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Download manager: the downloads, the updates (their count on the tab) and the installed apps,
 * one at a time under three tab buttons.
 */
@EActivity(R.layout.activity_download_main)
public class DownloadActivity extends BaseFragmentActivity implements UpdateAppFragment.OnUpdateCountEvent {

    private static final String[] TAB_TITLES = {"下载", "更新", "已安装"};
    /**
     * Position of the update title in TAB_TITLES, and so of its view in tabs.
     */
    private static final int TAB_UPDATE = 1;

    @ViewById(R.id.top_indicator)
    LinearLayout tabs;

    Fragment[] fragments;

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(tabs.indexOfChild(v));
        }
    };

    @AfterViews
    public void afterViews() {
        for (String title : TAB_TITLES) {
            TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.nav_tab_item, tabs, false);
            view.setText(title);
            view.setOnClickListener(tabClick);
            tabs.addView(view);
        }
        // This order must follow TAB_TITLES, because a title's child index is used as the fragment
        // index.
        fragments = new Fragment[]{DownloadFragment.newInstance(), UpdateAppFragment.newInstance(this),
                InstalledAppFragment.newInstance()};
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(R.id.realtabcontent, fragment);
        }
        ft.commit();
        // All three fragments were just added visible; this hides all but the downloads fragment
        // and marks its title as selected.
        selectTab(0);
    }

    public void selectTab(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs.getChildAt(i).setSelected(i == index);
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
    }

    /**
     * With three updates the title reads 更新(3); the count is read from the session at call time,
     * so it reflects any change made before the call.
     */
    @Override
    public void OnUpdateCount() {
        ((TextView) tabs.getChildAt(TAB_UPDATE)).setText(TAB_TITLES[TAB_UPDATE] + "(" + Session.get(this).getUpdateList().size() + ")");
    }
}
