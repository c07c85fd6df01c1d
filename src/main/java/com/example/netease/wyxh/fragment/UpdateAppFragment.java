/*
 * Lists the pending app updates kept in the shared Session and keeps that list in step with
 * installs and uninstalls. afterView fetches the Session, registers a package broadcast receiver,
 * binds the adapter to the apps list and fills it from Session.getUpdateList. When a package is
 * added or removed, the receiver drops it from both the adapter and the Session, tells the count
 * listener, and sends an update-data-done broadcast. The receiver registered in afterView is
 * unregistered in onDestroy, so the two calls must pair up.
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
import android.widget.Toast;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.Session;
import com.example.netease.wyxh.adapter.UpdateAppAdapter;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.MarketUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_update)
public class UpdateAppFragment extends BaseFragment {
    @ViewById(R.id.listview)
    ListView listView;
    @ViewById(R.id.loadingBar)
    View loadingBar;
    @ViewById(R.id.cache_layout)
    View cacheLayout;
    /**
     * Set only through the OnUpdateEvent overload of setUpdateEvent; NotifyUpdate does nothing
     * while it is null.
     */
    private OnUpdateEvent mOnUpdateEvent;
    /**
     * Set by newInstance; called each time the list is loaded and each time a package event
     * removes an entry.
     */
    private OnUpdateCountEvent mOnUpdateCountEvent;
    List<SimpleAppModel> apps = new ArrayList<SimpleAppModel>();
    private UpdateAppAdapter adapter;
    private Session session;

    public interface OnUpdateEvent {
        void OnUpdateDownload();
    }

    public interface OnUpdateCountEvent {
        void OnUpdateCount();
    }

    public void setUpdateEvent(OnUpdateEvent onUpdateEvent) {
        mOnUpdateEvent = onUpdateEvent;
    }

    /**
     * The overload is chosen by the argument's type: an OnUpdateCountEvent sets the count listener
     * and leaves the download listener unchanged.
     */
    public void setUpdateEvent(OnUpdateCountEvent onUpdateCountEvent) {
        mOnUpdateCountEvent = onUpdateCountEvent;
    }

    public void NotifyUpdate() {
        if (mOnUpdateEvent != null)
            mOnUpdateEvent.OnUpdateDownload();
    }

    @AfterViews
    public void afterView() {
        session = Session.get(getContext());
        // The receiver is registered before adapter is assigned, so a broadcast arriving in
        // between sees a null adapter and is skipped by the checks in onReceive.
        registerAllReceiver();
        adapter = new UpdateAppAdapter(this,apps);
        listView.setAdapter(adapter);
        getData();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            // ACTION_PACKAGE_ADDED is also sent when an installed app is replaced by a newer
            // version, so installing an update removes its entry here.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (adapter != null) {
                    // The intent's data is a package: URI; the converted value is the key used for
                    // both the adapter and the Session.
                    final String pName = MarketUtils.convertPackageName(intent.getDataString());
                    adapter.removeAppDataByPackageName(pName);
                    session.removeUpdate(pName);
                    //更新更新数
                    if (mOnUpdateCountEvent != null)
                        mOnUpdateCountEvent.OnUpdateCount();
                    //发送更新数据完成广播
                    getContext().sendBroadcast(new Intent("com.example.netease.wyxh.APP_UPDATE_DATADONE"));
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (adapter != null) {
                    final String pName = MarketUtils.convertPackageName(intent.getDataString());
                    adapter.removeAppDataByPackageName(pName);
                    session.removeUpdate(pName);
                    //更新更新数
                    if (mOnUpdateCountEvent != null)
                        mOnUpdateCountEvent.OnUpdateCount();
                    //发送更新数据完成广播
                    getContext().sendBroadcast(new Intent("com.example.netease.wyxh.APP_UPDATE_DATADONE"));
                }
            }

        }
    };

    private void registerAllReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Assumes afterView has registered the receiver; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        getContext().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    private void receiveError() {
        Toast.makeText(getContext(), "失败", Toast.LENGTH_SHORT).show();
    }

    private void getData() {
        List<SimpleAppModel> updateList = new ArrayList<>();
        // Copies the map's values into a list; their order follows HashMap iteration, which is
        // unspecified, so the listed order can differ between loads.
        HashMap<String, SimpleAppModel> updateMap = session.getUpdateList();
        Collection updates = updateMap.values();
        for (Iterator iterator = updates.iterator(); iterator.hasNext(); )  updateList.add((SimpleAppModel)iterator.next());
        // The list is built on the calling thread with no network request, so afterView has filled
        // the list before it returns.
        receiveData(updateList);
    }

    private void receiveData(List<SimpleAppModel> updateList) {
        loadingBar.setVisibility(View.GONE);
        // The count listener fires on every load, even when the list is empty.
        if (updateList.size() >= 0) {
            //更新更新数
            if (mOnUpdateCountEvent != null)
                mOnUpdateCountEvent.OnUpdateCount();
            // Replaces the list, so a second call does not list each update twice.
            apps.clear();
            apps.addAll(updateList);
            adapter.notifyDataSetChanged();
            listView.requestLayout();
        }
    }

    /**
     * Returns the AndroidAnnotations subclass so view injection and afterView run; the count
     * listener is attached before the fragment is shown.
     */
    public static UpdateAppFragment newInstance(OnUpdateCountEvent onUpdateCountEvent) {
        UpdateAppFragment mUpdateAppFragment = new UpdateAppFragment_();
        mUpdateAppFragment.setUpdateEvent(onUpdateCountEvent);
        return mUpdateAppFragment;
    }

    @ItemClick(R.id.listview)
    public void itemClick(int position) {

    }

    @Background
    public void delSelects(List<String> taskids) {


    }

}
