/*
 * Shows the apps of one special, taken from the "special" extra, in a pull-to-refresh list that
 * pages through results. Each request goes through MarketAPI.getSpecialMore with the current sid
 * and page. Replies arrive in onSuccess, which passes them to a Handler before receiveData merges
 * them into the list, while errors go to receiveError. Pulling down resets to page 1, pulling up
 * asks for the next page, and onNewIntent switches to another special.
 */
package com.example.netease.wyxh.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleSpecialModel;
import com.example.netease.wyxh.network.entity.SimpleAppListEntity;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_special)
public class SpecialActivity extends BaseFragmentActivity implements ApiAsyncTask.ApiRequestListener {

    @ViewById(R.id.pull_list_view)
    PullToRefreshListView listView;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.txt_title)
    TextView txtTitle;

    SimpleAppAdapter adapter;

    /**
     * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
     * is called.
     */
    List<SimpleAppModel> apps = new ArrayList<SimpleAppModel>();
    /**
     * 1-based page of the current or last request; the decrements below never take it under 1.
     */
    int page = 1;

    /**
     * Id of the special being shown, copied from the extra whenever the extra is set.
     */
    int sid;

    @AfterViews
    public void afterView() {
        adapter = new SimpleAppAdapter(this, apps);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request and lowered again on failure or on an empty
                // result, so a later pull-up asks for the same page.
                page++;
                getPage();
            }
        });
        // The extra is injected before this method runs, so its title and id are available here.
        txtTitle.setText(simpleSpecialModel.getSpecial_title());
        sid = simpleSpecialModel.getId();
        getPage();
    }

    @Extra("special")
    SimpleSpecialModel simpleSpecialModel;

    /**
     * Reuses this instance for a new special from its page 1, whose results replace the old list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        page = 1;
        simpleSpecialModel = (SimpleSpecialModel) intent.getSerializableExtra("special");
        txtTitle.setText(simpleSpecialModel.getSpecial_title());
        sid = simpleSpecialModel.getId();
        getPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getPage() {
        MarketAPI.getSpecialMore(SpecialActivity.this, this, sid, page);
    }

    public void receiveError() {
        // Undoes a pull-up step: if page 3 was raised to 4 and the request fails, page goes back
        // to 3, while page 1 stays 1.
        if (page > 1) page--;
        getFinish();
    }

    /**
     * Used on both outcomes: hides the loading bar and the error view and ends the pull indicator.
     */
    public void getFinish() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    public void receiveData(List<SimpleAppModel> results) {
        getFinish();

        // An empty or null result leaves the list as is and moves a pulled-up page back; only
        // page 1 replaces the contents.
        if (results != null && results.size() > 0) {
            if (page == 1) {
                apps.clear();
            }
            apps.addAll(results);
            adapter.notifyDataSetChanged();
        } else if (page > 1) {
            page--;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Click(R.id.black)
    public void back() {
        this.finish();
    }


    /**
     * Created on the thread that builds the activity, so messages posted from onSuccess are
     * handled on that thread, where the adapter may be updated. Only the special-more action is
     * handled, and its obj must be a SimpleAppListEntity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_SPECIAL_MORE:
                    receiveData(((SimpleAppListEntity) msg.obj).getApps());
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int method, Object obj) {
        // Packs the action code and result into a message instead of touching views here.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);

    }


    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_GET_SPECIAL_MORE:
                // Every error clears the loading state.
                receiveError();
                break;
        }
    }
}
