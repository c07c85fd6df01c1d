/*
 * Lists the info items of one category, whose model arrives as the "cate" extra, in pages fetched
 * from the server by category id and page number. getPage sends MarketAPI.getInfoMore with this
 * activity as listener. onSuccess posts the reply through mHandler, which hands its infos to
 * receiveData, while onError goes to receiveError. Page 1 replaces the list and later pages append
 * to it; pull-down asks for page 1 and pull-up for the next page. An empty or failed page after
 * the first moves page back by one, so the next pull-up asks for that same page again.
 */
package com.example.netease.wyxh.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleInfoAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleInfoCateModel;
import com.example.netease.wyxh.model.SimpleInfoModel;
import com.example.netease.wyxh.network.entity.SimpleInfoListEntity;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_category)
public class InfoActivity extends BaseFragmentActivity
        implements ApiAsyncTask.ApiRequestListener {

    @ViewById(R.id.pull_list_view)
    PullToRefreshListView listView;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    @ViewById(R.id.txt_title)
    TextView txtTitle;

    /**
     * afterView and onNewIntent both read its title and id straight away, so a missing extra
     * throws there.
     */
    @Extra("cate")
    SimpleInfoCateModel simpleInfoCateModel;

    int cid;
    List<SimpleInfoModel> infos = new ArrayList<SimpleInfoModel>();

    SimpleInfoAdapter adapter;

    /**
     * One-based page index shared by the pull handlers, getPage, and the step back in receiveError
     * and receiveData.
     */
    int page = 1;

    @AfterViews
    public void afterView() {

        adapter = new SimpleInfoAdapter(this, infos);
        listView.setAdapter(adapter);
        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        getPage();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // An empty or failed page moves it back again.
                        page += 1;
                        getPage();
                    }
                });

        txtTitle.setText(simpleInfoCateModel.getCate_title());
        cid = simpleInfoCateModel.getId();

        getPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuse of a running instance switches category from its page 1, whose rows replace the
        // old ones.
        page = 1;
        simpleInfoCateModel = (SimpleInfoCateModel) intent.getSerializableExtra("cate");

        txtTitle.setText(simpleInfoCateModel.getCate_title());
        cid = simpleInfoCateModel.getId();

        getPage();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getPage() {
        MarketAPI.getInfoMore(this, this, cid, page);
    }

    public void receiveError() {
        // Example: a pull-up moves page from 2 to 3, the request fails, page returns to 2, and the
        // next pull-up tries 3 again. Page 1 stays at 1.
        if (page > 1) page--;
        getFinish();
    }

    public void getFinish() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    public void receiveData(List<SimpleInfoModel> results) {
        getFinish();
        // Empty pages keep what is shown, so pulling past the end does not clear the list, and
        // move a pulled-up page back.
        if (results == null || results.size() <= 0) {
            if (page > 1) page--;
            return;
        }
        // Page 1 clears before appending, so a pull-down or a category switch shows only the fresh
        // rows.
        if (page == 1) {
            infos.clear();
        }
        infos.addAll(results);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Click(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Created on the thread that builds the activity, the main thread, so receiveData and its view
     * calls run there whichever thread calls onSuccess. Messages with any other code are dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_INFO_MORE:
                    receiveData(((SimpleInfoListEntity) msg.obj).getInfos());
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int method, Object obj) {
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(int method, int statusCode) {
        // statusCode is not looked at, and errors from any other method are ignored.
        switch (method) {
            case MarketAPI.ACTION_GET_INFO_MORE:
                // Every error stops the spinners.
                receiveError();
                break;
        }
    }
}
