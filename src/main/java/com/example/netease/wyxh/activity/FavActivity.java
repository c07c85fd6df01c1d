package com.example.netease.wyxh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.common.ApiResponseFactory;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Favourites screen backed by the local database rather than the network; page counts from 0 here,
 * unlike the search and info lists, which start at 1.
 */
@EActivity(R.layout.activity_fav)
public class FavActivity extends BaseFragmentActivity {

    @ViewById(R.id.pull_list_view)
    PullToRefreshListView listView;
    @ViewById(R.id.edit_button)
    TextView editButton;

    @ViewById(R.id.bottom_area)
    View bottomArea;

    @ViewById(R.id.btn_all_select)
    TextView allSelectView;

    List<SimpleAppModel> apps = new ArrayList<>();
    private DbUtils db;
    /**
     * Static, so the adapter and other instances share one selection and one edit flag; both
     * outlive the activity until onDestroy resets the flag.
     */
    public static List<SimpleAppModel> delApps = new ArrayList<SimpleAppModel>();
    public static boolean mIsEditState = false;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    SimpleAppAdapter adapter;

    int page = 0;
    boolean isSelectAll = false;

    public boolean ismIsEditState() {
        return mIsEditState;
    }

    public void setmIsEditState(boolean mIsEditState) {
        // Writes the static field, so every instance sees the change.
        this.mIsEditState = mIsEditState;
    }


    @AfterViews
    public void afterView() {
        db = DbUtils.create(this);
        adapter = new SimpleAppAdapter(this, apps);
        listView.setAdapter(adapter);
        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Page 0 makes receiveData replace the list instead of appending.
                        page = 0;
                        getPage();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The query reads every saved row, so a pull-up reloads the whole list as a
                        // pull-down does.
                        page = 0;
                        getPage();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so rows removed elsewhere disappear; the saved rows are local,
        // so they load with or without a network.
        page = 0;
        getPage();
    }


    public void getPage() {
        try {
            List<SimpleAppModel> appList = db.findAll(
                    Selector.from(SimpleAppModel.class));

            // Marks which saved apps are installed before the rows are shown; findAll gives null
            // while nothing has been saved yet.
            if (appList != null) ApiResponseFactory.getInstallAppsFlag(this, appList);
            receiveData(appList);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public void receiveError() {
        getFinish();
    }

    public void getFinish() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    public void receiveData(List<SimpleAppModel> results) {
        // An empty or null result on page 0 empties the list (everything was removed); on a later
        // page it leaves the list untouched. Either way the spinners stop.
        if (results == null || results.size() <= 0) {
            if (page == 0) {
                apps.clear();
                adapter.notifyDataSetChanged();
            }
            getFinish();
            return;
        }
        if (page == 0) {
            // Replaces the list reference, so a new adapter is needed; notifying the old one would
            // still show the old list.
            apps = results;
            adapter = new SimpleAppAdapter(this, apps);
            listView.setAdapter(adapter);
        } else {
            apps.addAll(results);
            adapter.notifyDataSetChanged();
        }
        getFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared edit flag so the next instance opens out of edit mode.
        mIsEditState = false;
    }

    @Click(R.id.btn_del)
    public void deleteSelected() {
        if (delApps.size() > 0) {
            List<Long> ids = new ArrayList<Long>();
            List<SimpleAppModel> removed = new ArrayList<SimpleAppModel>();
            for (SimpleAppModel appModel : delApps) {
                ids.add(Long.valueOf(appModel.getId()));
                // Only models also present in the shown list are removed and deleted; ids are
                // gathered into the local ids list but never used.
                if (apps.contains(appModel)) {
                    removed.add(appModel);
                }
            }
            apps.removeAll(removed);
            // Leaves edit mode, which also clears the shared selection.
            edit();
            // A new adapter rebuilds every row, so no row keeps a selected mark.
            adapter = new SimpleAppAdapter(this, apps);
            listView.setAdapter(adapter);
            try {
                // The database delete happens after the screen update, so a failure leaves the
                // rows hidden until the next reload.
                db.deleteAll(removed);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Click(R.id.btn_all_select)
    public void selectAll() {
        if (!isSelectAll) {
            // copy so that clearing the selection does not empty the list itself
            delApps = new ArrayList<SimpleAppModel>(apps);
            for (SimpleAppModel appModel : apps) {
                ImageView img = (ImageView) (listView.findViewWithTag("fav_" + appModel.getApp_id()));
                // rows scrolled out of view are not found
                if (img != null) {
                    img.setImageResource(R.drawable.edit_selected);
                }
            }
            // Button text flips between select all and unselect all.
            allSelectView.setText(getString(R.string.all_unselect));
            isSelectAll = true;
        } else {
            isSelectAll = false;
            // A new list rather than clear(), so a list handed out earlier is not emptied.
            delApps = new ArrayList<SimpleAppModel>();
            for (SimpleAppModel appModel : apps) {
                ImageView img = (ImageView) (listView.findViewWithTag("fav_" + appModel.getApp_id()));
                if (img != null) {
                    img.setImageResource(R.drawable.edit_unselected);
                }
            }
            allSelectView.setText(getString(R.string.all_select));
        }
    }

    @Click(R.id.edit_button)
    public void edit() {
        if (mIsEditState) {
            mIsEditState = false;
            // Leaving edit mode drops any pending selection, so a later delete cannot act on it,
            // and the next select all starts afresh.
            delApps.clear();
            isSelectAll = false;
            allSelectView.setText(getString(R.string.all_select));
            bottomArea.setVisibility(View.GONE);
            editButton.setText(getResources().getString(R.string.edit));
            adapter.notifyDataSetChanged();
        } else {
            mIsEditState = true;
            bottomArea.setVisibility(View.VISIBLE);
            editButton.setText(getResources().getString(R.string.finish));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second press closes the screen.
        if (mIsEditState) {
            edit();
        } else {
            super.onBackPressed();
        }
    }

    @Click(R.id.btn_back)
    public void back() {
        finish();
    }


}
