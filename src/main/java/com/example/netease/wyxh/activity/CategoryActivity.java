/*
 * Shows a paged list of apps for one category passed in as an intent extra, and loads more with
 * pull-to-refresh. getPage asks MarketAPI for the current page with this activity as the listener.
 * onSuccess posts the result to mHandler, which hands the app list to receiveData, while onError
 * goes to receiveError. Both paths call getFinish to hide the spinner and the error view and to
 * end the refresh gesture, and they move page back when a later page brings nothing.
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
import com.example.netease.wyxh.model.SimpleCategoryModel;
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

@EActivity(R.layout.activity_category)
public class CategoryActivity extends BaseFragmentActivity implements ApiAsyncTask.ApiRequestListener {


    @Extra("category")
    SimpleCategoryModel simpleCategoryModel;

    @ViewById(R.id.pull_list_view)
    PullToRefreshListView listView;

    @ViewById(R.id.txt_title)
    TextView txtTitle;
    
    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    
    @ViewById(R.id.loadingBar)
    View loadingBar;
    
    SimpleAppAdapter adapter;

    List<SimpleAppModel> apps = new ArrayList<SimpleAppModel>();

    /**
     * cid is copied from the category at startup and on each new intent. Every request sends it
     * together with page, which counts from 1.
     */
    int cid;

    int page = 1;


    @AfterViews
    public void afterView() {
        // The adapter is built over apps. Later code changes apps in place and calls
        // notifyDataSetChanged instead of replacing the adapter.
        adapter = new SimpleAppAdapter(this, apps);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the page is 1, receiveData clears the old rows before adding the new ones.
                page = 1;
                getPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is incremented before the response arrives. An empty or failed page
                // moves it back, so the next pull-up asks for the same page again.
                page++;
                getPage();
            }
        });
        txtTitle.setText(simpleCategoryModel.getCategory_title());
        cid = simpleCategoryModel.getId();
        // The first load uses page 1, the value set by the field initializer.
        getPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new category replaces the old one from its page 1, whose rows replace the old rows.
        page = 1;
        simpleCategoryModel = (SimpleCategoryModel) intent.getSerializableExtra("category");
        txtTitle.setText(simpleCategoryModel.getCategory_title());
        cid = simpleCategoryModel.getId();
        getPage();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void getPage() {

        MarketAPI.getCategoryMore(this, this,cid,  page);
    }


    public void receiveError() {
        // Example: a pull-up from page 3 requests page 4, and if that fails, page returns to 3.
        // Page 1 never goes below 1.
        if (page > 1) page--;
        getFinish();
    }

    public void getFinish() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    public void receiveData(List<SimpleAppModel> results) {
        getFinish();
        // A null or empty result leaves the current list untouched and moves a pulled-up page
        // back. Only the spinner and the refresh state are cleared.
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


    @Click(R.id.back)
    public void back() {
       finish();
    }
    
    /**
     * A Handler made with no looper argument binds to the thread that constructs the activity, so
     * replies passed on by onSuccess are processed there by receiveData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Only the category response is handled, and any other code is ignored.
            case MarketAPI.ACTION_GET_CATEGORY_MORE:

                SimpleAppListEntity result = (SimpleAppListEntity) msg.obj;
                
                receiveData(result.getApps());

                break;
            default:
                break;
            }
        };
    };
    
    
    @Override
    public void onSuccess(int method, Object obj) {
        // Wrapping the result in a Message defers the list update to mHandler's thread instead of
        // running it inside this callback.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
    

    @Override
    public void onError(int method, int statusCode) {
        switch(method) {
        case MarketAPI.ACTION_GET_CATEGORY_MORE:
            // Every error code ends the loading state.
            receiveError();
            break;
        default:
            break;
        }
    }
}
