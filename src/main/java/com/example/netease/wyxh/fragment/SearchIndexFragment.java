/*
 * Shows the search landing screen: two grids filled by one search-index request, and a search
 * button that opens the search entry screen. afterViews sends the request. onSuccess posts the
 * result to mHandler, which passes it to receiveData. onError shows the error view only when the
 * status is the timeout one.
 */
package com.example.netease.wyxh.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.SearchEntranceActivity_;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.network.entity.SearchIndexEntity;
import com.example.netease.wyxh.view.video.NoScrollGridView;
import com.iappv.pulltorefresh.PullToRefreshScrollView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_index)
public class SearchIndexFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {
    @ViewById(R.id.searchScrollView)
    PullToRefreshScrollView scrollView;
    @ViewById(R.id.search_hot_grid)
    NoScrollGridView hotGrid;
    @ViewById(R.id.search_hot_keyword_grid)
    NoScrollGridView hotKeywordGrid;
    @ViewById(R.id.loadingBar)
    View loadingBar;
    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    public static SearchIndexFragment newInstance() {
        return new SearchIndexFragment_();
    }

    @AfterViews
    public void afterViews() {
        mPageName = SearchIndexFragment.class.getName();
        // Runs after injection, so the views are in place before any answer can arrive.
        getData();
    }

    public void getData() {
        // The call returns before the data does; the result comes back through onSuccess or
        // onError on this listener.
        MarketAPI.getSearchIndex(getContext(), this);
    }

    /**
     * Reached only from onError on a timeout of the search index request. It also stops any
     * pull-to-refresh spinner.
     */
    public void receiveError() {
        netWorkErrorView.setVisibility(View.VISIBLE);
        scrollView.onRefreshComplete();
    }

    @UiThread
    public void receiveData(SearchIndexEntity searchIndexEntity) {
        loadingBar.setVisibility(View.GONE);
        scrollView.onRefreshComplete();
        // New adapters are built on every load, so each call replaces the contents of both grids.
        hotKeywordGrid.setAdapter(new SimpleAppAdapter(getActivity(), searchIndexEntity.getHots()));
        hotGrid.setAdapter(new SimpleAppAdapter(getActivity(), searchIndexEntity.getKeywords()));
    }

    @Click(R.id.more_search_hot_app)
    public void moreHotVideo() {
    }

    @Click(R.id.more_search_keyword)
    public void moreHotUser() {
    }


    @Click(R.id.search)
    public void search() {
        // Targets the AndroidAnnotations subclass of the activity so that its annotations take
        // effect.
        startActivity(new Intent(getActivity(), SearchEntranceActivity_.class));
    }

    /**
     * Bound to the looper of the constructing thread. Only the search index action is handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_SEARCH_INDEX:
                    receiveData((SearchIndexEntity) msg.obj);
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void onSuccess(int method, Object obj) {
        // The action code goes in what and the result in obj, which mHandler reads back.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_GET_SEARCH_INDEX:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR)
                    receiveError();
                break;
        }
    }
}
