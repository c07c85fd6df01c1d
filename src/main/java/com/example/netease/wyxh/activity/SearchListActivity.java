/*
 * Shows search results for a keyword, starting with the one passed as the "keyword" extra, in a
 * grid inside a pull-to-refresh scroll view. getData sends MarketAPI.getSearchList for the current
 * keyword and page. The reply goes through onSuccess and mHandler to receiveData, and failures go
 * to receiveError, which shows the network error view. A pull-down asks for page 1 and a pull-up
 * for the next page. A search typed here saves the keyword to the shared history table and
 * restarts at page 1. Hot keywords are also requested to fill the search box hints.
 */
package com.example.netease.wyxh.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleKeywordModel;
import com.example.netease.wyxh.network.entity.SimpleAppListEntity;
import com.example.netease.wyxh.network.entity.SimpleKeywordEntity;
import com.example.netease.wyxh.view.video.NoScrollGridView;
import com.example.netease.wyxh.view.widget.SearchView;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshScrollView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_list)
public class SearchListActivity extends BaseFragmentActivity implements SearchView.SearchViewListener, ApiAsyncTask.ApiRequestListener {
    @Extra("keyword")
    String sKeyword;
    //业务操作模型
    private DbUtils db;
    //搜索模块
    @ViewById(R.id.main_search_layout)
    SearchView mSearchView;
    private ArrayAdapter<String> hintAdapter;
    @ViewById(R.id.main_lv_search_results)
    NoScrollGridView lvResults;
    @ViewById(R.id.more_lv_search_results)
    PullToRefreshScrollView moreResults;
    SimpleAppAdapter appAdapter;
    /**
     * Created in afterView after initData and passed to appAdapter; receiveData appends each
     * page's rows to it.
     */
    List<SimpleAppModel> apps;

    String keyword = "";
    /**
     * One-based page of the current keyword, raised by pull-up and reset to 1 by pull-down and
     * onSearch.
     */
    int page = 1;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    /**
     * getData shows loadingBar only while this is false; both pull handlers set it true.
     */
    boolean isPull = false;

    @AfterViews
    public void afterView() {
        db = DbUtils.create(this);
        initData();

        apps = new ArrayList<SimpleAppModel>();
        moreResults.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                // A new search sets isPull back, so it shows the full-screen loading bar again.
                isPull = true;
                getData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page++;
                isPull = true;
                getData(page);
            }
        });

        appAdapter = new SimpleAppAdapter(this, apps);
        lvResults.setAdapter(appAdapter);

        mSearchView.setSearchViewListener(this);
        hintAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mSearchView.setTipsHintAdapter(hintAdapter);

        // The box shows the passed keyword, and the first request uses it for page 1.
        mSearchView.setKeyword(sKeyword);
        keyword = sKeyword;
        getData(page);
    }

    /**
     * The parameter shadows the field page. The keyword sent is always the field keyword, set in
     * afterView or onSearch.
     */
    public void getData(int page) {
        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MarketAPI.getSearchList(this, this, keyword, page);
    }

    @UiThread
    public void receiveData(List<SimpleAppModel> appModels) {
        // Three cases. Null on page 1 shows the error view. Null on a later page only ends the
        // pull and keeps the shown rows. A list, even an empty one, hides the loading and error
        // views, with page 1 going through the adapter's Clear before its rows are appended.
        if (appModels == null && page == 1) {
            receiveError();
            moreResults.onRefreshComplete();
        } else if (appModels == null) {
            moreResults.onRefreshComplete();
        } else {
            loadingBar.setVisibility(View.GONE);
            netWorkErrorView.setVisibility(View.GONE);
            moreResults.onRefreshComplete();
            if (page == 1) {
                appAdapter.Clear();
            }
            apps.addAll(appModels);
            appAdapter.notifyDataSetChanged();
            // Lays the scroll view out again now that the grid holds a different number of rows.
            moreResults.requestLayout();
        }
    }

    @UiThread
    public void receiveHintData(SimpleKeywordEntity simpleKeywordEntity) {
        if (simpleKeywordEntity != null) {
            hintAdapter.clear();
            hintAdapter.addAll(simpleKeywordEntity.getKeywords());
            hintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the extra and the box text change. keyword, page and the shown results stay until a
        // search or a pull sends a request, and a pull still uses the old keyword.
        sKeyword = intent.getStringExtra("keyword");
        mSearchView.setKeyword(sKeyword);
    }

    private void initData() {
        //获得热门词
        MarketAPI.getSearchHots(this, this);
    }

    @Override
    public void onRefreshAutoComplete(String text) {
    }

    private void addHistory(String kwd) {
        try {
            // Same exact-match check as on the entry screen, so a keyword is saved once. This
            // screen keeps no history list, so only the table changes.
            SimpleKeywordModel existing = db.findFirst(Selector.from(SimpleKeywordModel.class).where("keyword", "=", kwd));
            if (existing == null) {
                SimpleKeywordModel newKeyword = new SimpleKeywordModel();
                newKeyword.setKeyword(kwd);
                db.saveBindingId(newKeyword);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearch(String text) {
        // Empty text is ignored. Otherwise isPull goes false, so the new search shows loadingBar.
        if (text.length() > 0) {
            addHistory(text);
            keyword = text;
            page = 1;
            isPull = false;
            getData(page);
        }
    }


    public void receiveError() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        moreResults.onRefreshComplete();
    }

    /**
     * Created on the main thread with the activity. Search-list and hint replies are handled
     * there; other codes are dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_SEARCH_LIST:
                    receiveData(((SimpleAppListEntity) msg.obj).getApps());
                    break;
                case MarketAPI.ACTION_GET_SEARCH_HINT:
                    receiveHintData((SimpleKeywordEntity) msg.obj);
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
        switch (method) {
            case MarketAPI.ACTION_GET_SEARCH_LIST:
                receiveError();
                break;
            case MarketAPI.ACTION_GET_SEARCH_HINT:
                // A failed hint request shows the network error view only on a timeout; other hint
                // errors are ignored.
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR) {
                    receiveError();
                }
                break;

        }
    }
}
