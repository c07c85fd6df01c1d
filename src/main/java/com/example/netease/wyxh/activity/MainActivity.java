/*
 * Drives the main screen's two levels of navigation. afterViews fills the bottom bar from
 * TAB_TITLES and selects the first tab. selectTab marks the bottom title, rebuilds the top strip
 * from that tab's string array and selects its first sub-tab. selectSubTab hides the fragment in
 * current and adds or shows fragments[tab][index] in one transaction. The fields tab and current
 * carry this state between calls, and EventBus events from the home page call the same two methods
 * to jump to a tab or sub-tab.
 */
package com.example.netease.wyxh.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.evenbus.HomeTabEvent;
import com.example.netease.wyxh.evenbus.MainTabEvent;
import com.example.netease.wyxh.fragment.AppGridFragment;
import com.example.netease.wyxh.fragment.AppIndexFragment;
import com.example.netease.wyxh.fragment.CategoryFragment;
import com.example.netease.wyxh.fragment.GameIndexFragment;
import com.example.netease.wyxh.fragment.HomeIndexFragment;
import com.example.netease.wyxh.fragment.InfoGridFragment;
import com.example.netease.wyxh.fragment.SearchIndexFragment;
import com.example.netease.wyxh.fragment.SpecialGridFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Main screen: five bottom tabs (home, app, game, search, profile); the first four show a strip of
 * sub-tabs, each with its fragment, added on first show and then hidden and shown. The profile
 * tab shows the entries to favourites, downloads and settings.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    private static final int[] TAB_TITLES = {R.string.tab_item_home, R.string.tab_item_app,
            R.string.tab_item_game, R.string.tab_item_search, R.string.tab_item_profile};
    /**
     * One string array per bottom tab except profile. Each array's item count must equal the
     * length of the matching row in fragments, because a sub-tab's position picks the fragment
     * from that row.
     */
    private static final int[] SUB_TAB_TITLES = {R.array.tab_home, R.array.tab_app, R.array.tab_game,
            R.array.tab_search};
    private static final int TAB_PROFILE = 4;

    @ViewById(R.id.naviBar)
    LinearLayout naviBar;

    @ViewById(R.id.top_indicator)
    LinearLayout topIndicator;

    @ViewById(R.id.realtabcontent)
    View content;

    @ViewById(R.id.profile_scroll)
    View profileView;

    /**
     * Built once with the activity and then reused, so a fragment keeps its state while hidden and
     * shown again; row r serves bottom tab r.
     */
    Fragment[][] fragments = {
            {HomeIndexFragment.newInstance(), SpecialGridFragment.newInstance(), InfoGridFragment.newInstance()},
            {AppIndexFragment.newInstance(), CategoryFragment.newInstance(MarketAPI.ACTION_GET_APP_HOME_CATEGORY),
                    AppGridFragment.newInstance(MarketAPI.ACTION_GET_APP_HOME_RANK),
                    AppGridFragment.newInstance(MarketAPI.ACTION_GET_APP_HOME_NEW)},
            {GameIndexFragment.newInstance(), CategoryFragment.newInstance(MarketAPI.ACTION_GET_GAME_HOME_CATEGORY),
                    AppGridFragment.newInstance(MarketAPI.ACTION_GET_GAME_HOME_RANK),
                    AppGridFragment.newInstance(MarketAPI.ACTION_GET_GAME_HOME_NEW)},
            {SearchIndexFragment.newInstance(), AppGridFragment.newInstance(MarketAPI.ACTION_GET_HOME_INDEX_ESSENTIAL)}};

    /**
     * The fragment on show; the next selectSubTab hides it, even when the new fragment belongs to
     * another bottom tab.
     */
    Fragment current;
    /**
     * Bottom tab last selected; selectSubTab reads it to choose the fragment row.
     */
    int tab;

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(naviBar.indexOfChild(v));
        }
    };

    private View.OnClickListener subTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectSubTab(topIndicator.indexOfChild(v));
        }
    };

    @AfterViews
    public void afterViews() {
        for (int title : TAB_TITLES) {
            addTabView(naviBar, getString(title), tabClick);
        }
        selectTab(0);
    }

    private void addTabView(LinearLayout parent, String title, View.OnClickListener listener) {
        TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.nav_tab_item, parent, false);
        view.setText(title);
        view.setOnClickListener(listener);
        parent.addView(view);
    }

    private static void setSelectedChild(LinearLayout parent, int index) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(i == index);
        }
    }

    public void selectTab(int index) {
        tab = index;
        setSelectedChild(naviBar, index);
        // Old sub-tab titles are dropped first, so the strip holds only this tab's titles and
        // their child positions match the new row.
        topIndicator.removeAllViews();
        content.setVisibility(index == TAB_PROFILE ? View.GONE : View.VISIBLE);
        profileView.setVisibility(index == TAB_PROFILE ? View.VISIBLE : View.GONE);
        // Profile has no sub-tabs and no fragment row, so this returns before indexing
        // SUB_TAB_TITLES, whose four entries do not reach index 4. The current fragment stays
        // added, but its container is hidden.
        if (index == TAB_PROFILE) {
            return;
        }
        for (String title : getResources().getStringArray(SUB_TAB_TITLES[index])) {
            addTabView(topIndicator, title, subTabClick);
        }
        selectSubTab(0);
    }

    public void selectSubTab(int index) {
        setSelectedChild(topIndicator, index);
        Fragment fragment = fragments[tab][index];
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Null only on the first call; after that, the previous fragment is always hidden before
        // the next one is shown.
        if (current != null) {
            ft.hide(current);
        }
        // A fragment is added once and afterwards only shown or hidden. For example, going home,
        // then to the app tab, then home again shows the same HomeIndexFragment.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.realtabcontent, fragment);
        }
        ft.commit();
        // Run now, so that isAdded is right for the next switch.
        getFragmentManager().executePendingTransactions();
        current = fragment;
    }

    /**
     * Posted by the home page's more-buttons on the main thread: 1 the app tab, 2 the game tab.
     */
    public void onEvent(MainTabEvent event) {
        // EventBus delivers this because the method is named onEvent and BaseFragmentActivity
        // registers the activity.
        selectTab(event.getTab());
    }

    /**
     * Posted by the home page's more info button: 2 the info sub-tab.
     */
    public void onEvent(HomeTabEvent event) {
        // Rebuilding is skipped when home is already selected, so the strip is not reset. From the
        // app tab, an event with 2 first selects home, which shows its first sub-tab, and then the
        // third sub-tab, the info grid.
        if (tab != 0) {
            selectTab(0);
        }
        selectSubTab(event.getTab());
    }

    @Click(R.id.fav_btn)
    public void favClick() {
        startActivity(new Intent(this, FavActivity_.class));
    }

    @Click(R.id.btn_downloadList)
    public void downloadClick() {
        startActivity(new Intent(this, DownloadActivity_.class));
    }

    @Click(R.id.setting_btn)
    public void settingClick() {
        startActivity(new Intent(this, SettingActivity_.class));
    }
}
