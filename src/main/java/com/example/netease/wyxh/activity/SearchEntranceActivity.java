/*
 * Front page of search. It shows the saved keyword history from the local database, grids of
 * recommended apps and games, and hint keywords for the search box. afterView loads the history
 * and starts the search-home and hot-keyword requests. Their replies come back through onSuccess,
 * are posted to mHandler, and fill the grids or the hint adapter. A submitted query or a tap on a
 * recommended item goes through onSearch, which saves the keyword once in history and opens
 * SearchListActivity_ with it. The clear area is hidden while the history is empty and shown again
 * when a keyword is added.
 */
package com.example.netease.wyxh.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleHistroyKeywordAdapter;
import com.example.netease.wyxh.adapter.SimpleRecommendKeywordAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.model.SimpleKeywordModel;
import com.example.netease.wyxh.network.entity.SearchHomeEntity;
import com.example.netease.wyxh.network.entity.SimpleKeywordEntity;
import com.example.netease.wyxh.view.video.NoScrollGridView;
import com.example.netease.wyxh.view.widget.SearchView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_entrance)
public class SearchEntranceActivity extends BaseFragmentActivity implements SearchView.SearchViewListener, ApiAsyncTask.ApiRequestListener {

    //业务操作模型
    private DbUtils db;

    //搜索模块
    @ViewById(R.id.main_search_layout)
    SearchView mSearchView;
    /**
     * Hints shown under the search box; receiveHintData replaces all of its contents with each
     * non-null reply.
     */
    private ArrayAdapter<String> hintAdapter;

    //历史
    @ViewById(R.id.clear_search_histroy_layout)
    RelativeLayout clearLayout;
    @ViewById(R.id.main_lv_search_results)
    NoScrollGridView lvResults;
    private SimpleHistroyKeywordAdapter historyKeywordAdapter;
    /**
     * addHistory and onClearHistory change this list in place and then notify
     * historyKeywordAdapter.
     */
    private List<SimpleKeywordModel> historyKeywordData;

    //深度搜索模块
    @ViewById(R.id.recommend_app_grid)
    NoScrollGridView appResults;
    private SimpleRecommendKeywordAdapter appKeywordAdapter;
    @ViewById(R.id.hot_keyword_grid)
    NoScrollGridView gameResults;
    private SimpleRecommendKeywordAdapter gameKeywordAdapter;

    String keyword = "";

    @AfterViews
    public void afterView() {
        db = DbUtils.create(this);
        // Must run before the adapter is attached at the end, since getHistoryData creates
        // historyKeywordAdapter.
        initData();

        mSearchView.setSearchViewListener(this);
        hintAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mSearchView.setTipsHintAdapter(hintAdapter);

        appResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items of both grids are SimpleAppModel. The tapped app's name is searched as a
                // keyword, so it is saved to history just as typed text would be.
                SimpleAppModel app = (SimpleAppModel) appResults.getAdapter().getItem(position);
                onSearch(app.getApp_name());
            }
        });

        gameResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleAppModel app = (SimpleAppModel) gameResults.getAdapter().getItem(position);
                onSearch(app.getApp_name());
            }
        });

        lvResults.setAdapter(historyKeywordAdapter);
    }

    @UiThread
    public void receiveData(SearchHomeEntity searchHomeEntity) {
        if (searchHomeEntity != null) {
            appKeywordAdapter = new SimpleRecommendKeywordAdapter(this, searchHomeEntity.getApps());
            gameKeywordAdapter = new SimpleRecommendKeywordAdapter(this, searchHomeEntity.getGames());
            appResults.setAdapter(appKeywordAdapter);
            gameResults.setAdapter(gameKeywordAdapter);
        }
    }

    /**
     * A null entity keeps the previous hints.
     */
    @UiThread
    public void receiveHintData(SimpleKeywordEntity simpleKeywordEntity) {
        if (simpleKeywordEntity != null) {
            hintAdapter.clear();
            hintAdapter.addAll(simpleKeywordEntity.getKeywords());
            hintAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        //历史
        getHistoryData();
        // History is read synchronously from the database; the two network requests answer later
        // through onSuccess.
        MarketAPI.getSearchHome(this, this);

        //热门词
        MarketAPI.getSearchHots(this, this);
    }

    private void getHistoryData() {
        try {
            historyKeywordData = db.findAll(Selector.from(SimpleKeywordModel.class));
            // findAll gives null when the table holds nothing, and an empty list keeps the size
            // check and the later add calls working.
            if (historyKeywordData == null) {
                historyKeywordData = new ArrayList<SimpleKeywordModel>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If the query throws on the first load, historyKeywordData is still null and this line
        // throws.
        if (historyKeywordData.size() <= 0) {
            // The area is only hidden here; addHistory shows it again once a keyword is saved.
            clearLayout.setVisibility(View.GONE);
        }

        historyKeywordAdapter = new SimpleHistroyKeywordAdapter(this, historyKeywordData);
    }


    @Click(R.id.clear_search_histroy_layout)
    public void onClearHistory() {
        try {
            // Deletes every saved keyword from the database first, those the result screen saved
            // included; the in-memory list is cleared only if that succeeds.
            db.deleteAll(db.findAll(SimpleKeywordModel.class));
            historyKeywordData.clear();
            historyKeywordAdapter.notifyDataSetChanged();
            clearLayout.setVisibility(View.GONE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefreshAutoComplete(String text) {
    }

    private void addHistory(String kwd) {
        try {
            // Exact match on the keyword column, so a keyword already in the table is neither
            // saved again nor added to the shown list. Keywords saved by the result screen are in
            // the table but reach historyKeywordData only when getHistoryData runs again, in
            // afterView of a new instance.
            SimpleKeywordModel existing = db.findFirst(Selector.from(SimpleKeywordModel.class).where("keyword", "=", kwd));
            if (existing == null) {
                SimpleKeywordModel newKeyword = new SimpleKeywordModel();
                newKeyword.setKeyword(kwd);
                // Binds the generated id to newKeyword, the row saved for it.
                db.saveBindingId(newKeyword);
                historyKeywordData.add(newKeyword);
                historyKeywordAdapter.notifyDataSetChanged();

                clearLayout.setVisibility(View.VISIBLE);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearch(String text) {
        // Empty text does nothing: no history entry and no navigation.
        if (text.length() > 0) {
            addHistory(text);

            // The underscore class is the one whose @Extra("keyword") field picks up this extra.
            Intent intent = new Intent(this, SearchListActivity_.class);
            intent.putExtra("keyword", text);
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread that created it. Only search-home and hint replies are handled;
     * other codes are dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_SEARCH_HOME:
                    receiveData((SearchHomeEntity) msg.obj);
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
        // No method code has a case, so every failed request is ignored and the grids and hints
        // keep their contents.
        switch (method) {
        }
    }
}
