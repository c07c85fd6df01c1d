/*
 * Lists the apps installed on the device and keeps the list current as packages are added or
 * removed. afterView registers a broadcast receiver for package add and remove events, creates the
 * UninstallAdapter over an empty list, and starts a FileLoadTask that is given that adapter and
 * mHandler. A message with what 1 on mHandler hides the loading bar. The receiver edits the same
 * adapter by package name, and onDestroy unregisters the receiver. Tapping a row opens that app's
 * details through MarketUtils.
 */
package com.example.netease.wyxh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.UninstallAdapter;
import com.example.netease.wyxh.model.InstalledAppInfo;
import com.example.netease.wyxh.task.FileLoadTask;
import com.example.netease.wyxh.util.MarketUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_installapk)
public class InstalledAppFragment extends BaseFragment {
    @ViewById(R.id.listview)
    ListView listView;
    @ViewById(R.id.loadingBar)View loadingBar;
    private FileLoadTask task;

    /**
     * Handles only what == 1, which hides the loading bar; every other message is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingBar.setVisibility(View.GONE);
                    break;

            }
        }
    };

    /**
     * afterView registers this receiver before it assigns adapter, so the null checks cover a
     * broadcast that arrives in between.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (adapter != null) {
                    // getDataString gives the intent's package: URI, and MarketUtils turns it into
                    // the package name used for lookup.
                    String packageName = MarketUtils.convertPackageName(intent.getDataString());
                    InstalledAppInfo info = MarketUtils.getInstalledAppInfoByPackageName(context, packageName);
                    adapter.addAppData(info);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                if (adapter != null) {
                    String packageName = MarketUtils.convertPackageName(intent.getDataString());
                    adapter.removeAppDataByPackageName(packageName);
                }
            }
        }
    };

    private void registerAllReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These package broadcasts carry a package: data URI, and a filter with actions but no
        // data scheme would not match them.
        intentFilter.addDataScheme("package");
        // Registered on the fragment's context, so it has to be unregistered on that same context,
        // as onDestroy does.
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @AfterViews
    public void afterView() {
        registerAllReceiver();
        adapter = new UninstallAdapter(getContext(), new ArrayList<InstalledAppInfo>());
        listView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        loadInstalledApps();
    }

    UninstallAdapter adapter;

    @Override
    public void onDestroy() {
        // Pairs with the registration in afterView. If afterView never ran, unregisterReceiver
        // throws IllegalArgumentException for a receiver that was not registered.
        getContext().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @UiThread
    public void loadInstalledApps() {
        // Each call creates a new task, because an AsyncTask instance can run only once.
        task = new FileLoadTask(getContext(), adapter, mHandler);
        task.execute();
    }


    /**
     * Each call creates a new instance.
     */
    public static InstalledAppFragment newInstance() {
        // Returns the AndroidAnnotations subclass, which injects the views and calls afterView.
        return new InstalledAppFragment_();
    }

    @ItemClick(R.id.listview)
    public void itemClick(int position) {
        // The row's item is cast to InstalledAppInfo to read the package name that MarketUtils
        // uses to open its details.
        MarketUtils.showInstalledAppDetails(this.getContext(), ((InstalledAppInfo) adapter.getItem(position)).getPkgName());
    }
}
