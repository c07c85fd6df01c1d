/*
 * Shows a game home screen with a grid of ad entries and a grid of apps inside a pull-to-refresh
 * scroll view, filled by two MarketAPI requests. afterViews binds the app adapter to the shared
 * apps list and sends the head request. Pull-down repeats that request, and pull-up fetches
 * further pages counted by page. Results reach onSuccess, which posts them to mHandler so the
 * receive methods run on the handler's thread. onError passes only the timeout status on to the
 * error handlers.
 */
package com.example.netease.wyxh.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleAdAppAdapter;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.network.entity.AppIndexEntity;
import com.example.netease.wyxh.network.entity.SimpleAppListEntity;
import com.example.netease.wyxh.view.video.NoScrollGridView;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_app_index)
public class GameIndexFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {
    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    @ViewById(R.id.ad_app_index_recommend)
    NoScrollGridView adAppGrid;
    @ViewById(R.id.app_index_recommend)
    NoScrollGridView appGrid;
    @ViewById(R.id.loadingBar)
    View loadingBar;
    @ViewById(R.id.homeScrollView)
    PullToRefreshScrollView scrollView;

    /**
     * Wraps the apps list itself rather than a copy of it, so the grid shows whatever apps holds
     * after notifyDataSetChanged.
     */
    private SimpleAppAdapter simpleAppAdapter;

    /**
     * Returns a new instance for each caller, so page, isPull and apps start afresh with each host.
     */
    public static GameIndexFragment newInstance() {
        // The AndroidAnnotations subclass injects the @ViewById fields and calls afterViews;
        // creating the plain class would leave those fields null.
        return new GameIndexFragment_();
    }

    /**
     * Index of the last requested extra page, where 0 means only head data is shown. It is raised
     * before each pull-up request and lowered again if that request times out.
     */
    int page = 0;
    /**
     * Set on the first pull-down and never cleared here, so from then on getData leaves the
     * loading bar hidden and only the pull-to-refresh header shows progress.
     */
    boolean isPull = false;
    List<SimpleAppModel> apps = new ArrayList<SimpleAppModel>();

    @AfterViews
    public void afterViews() {
        mPageName = GameIndexFragment.class.getName();
        simpleAppAdapter = new SimpleAppAdapter(getActivity(), apps);
        appGrid.setAdapter(simpleAppAdapter);

        // Pull-down reloads the head data and resets page; pull-up advances page before
        // requesting, so the first "more" request asks for page 1.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshScrollView) {
                page++;
                getMore();
            }
        });
        // The first load runs here, after injection, because getData touches loadingBar.
        getData();
    }

    public void getData() {
        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // The call returns before the data does; the answer comes back through onSuccess or
        // onError on this listener.
        MarketAPI.getHome(getContext(), 14, this);
    }

    /**
     * Reached only from onError on a head-request timeout. onRefreshComplete also stops a
     * pull-down that is still spinning.
     */
    public void receiveError() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        scrollView.onRefreshComplete();
    }

    @UiThread
    public void receiveData(AppIndexEntity appIndexEntity) {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        scrollView.onRefreshComplete();
        // A new ad adapter is built on every head load, so no ad from an earlier load is kept.
        adAppGrid.setAdapter(new SimpleAdAppAdapter(getActivity(), appIndexEntity.getAds()));
        // The head apps replace the list, so a pull-down does not add them again.
        apps.clear();
        apps.addAll(appIndexEntity.getApps());
        simpleAppAdapter.notifyDataSetChanged();
        appGrid.requestLayout();
    }

    public void receiveMoreError() {
        // Undoes the increment from onPullUpToRefresh. For example, if page 2 fails, page drops
        // back to 1 and the next pull-up asks for page 2 again.
        page--;
        scrollView.onRefreshComplete();
    }

    @UiThread
    public void receiveMoreData(List<SimpleAppModel> simpleAppModels) {
        // A null list only ends the pull-up, and page keeps its raised value.
        if (simpleAppModels == null) {
            scrollView.onRefreshComplete();
        } else {
            scrollView.onRefreshComplete();
            appGrid.setVisibility(View.VISIBLE);
            // page reads 0 here only if a pull-down reset it while this page request was pending;
            // the list is then emptied before the page is added.
            if (page == 0) apps.clear();
            apps.addAll(simpleAppModels);
            simpleAppAdapter.notifyDataSetChanged();
            appGrid.requestLayout();
        }
    }

    public void getMore() {
        MarketAPI.getMore(getContext(), 15, this, page);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * that is where the receive methods run. Action codes not listed here are dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_GAME_HOME_INDEX:
                    receiveData((AppIndexEntity) msg.obj);
                    break;
                case MarketAPI.ACTION_GET_GAME_HOME_MORE:
                    // The page entity is unwrapped here, so receiveMoreData sees only its app
                    // list, which may be null.
                    receiveMoreData(((SimpleAppListEntity) msg.obj).getApps());
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void onSuccess(int method, Object obj) {
        // The action code goes in what and the result goes in obj, which is the pair the switch in
        // mHandler reads.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Only status 600 (no network) is handled: on request 14 it shows the error view, on request
     * 15 it ends the pull-up.
     */
    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_GET_GAME_HOME_INDEX:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR)
                    receiveError();
                break;
            case MarketAPI.ACTION_GET_GAME_HOME_MORE:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR)
                    receiveMoreError();
                break;
        }
    }
}
