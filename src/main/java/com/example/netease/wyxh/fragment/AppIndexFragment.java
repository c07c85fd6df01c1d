/*
 * Home screen fragment with an ad grid and an app grid inside a pull-to-refresh scroll view. The
 * first load and each pull-down call MarketAPI.getHome, and receiveData then replaces the ad
 * adapter and the app list. Pull-up increments page and calls getMore, whose reply receiveMoreData
 * appends. Both replies come back through onSuccess and mHandler, routed by
 * ACTION_GET_APP_HOME_INDEX and ACTION_GET_APP_HOME_MORE.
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
public class AppIndexFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {

    @ViewById(R.id.ad_app_index_recommend)
    NoScrollGridView adAppGrid;

    @ViewById(R.id.app_index_recommend)
    NoScrollGridView appGrid;
    private SimpleAppAdapter simpleAppAdapter;
    /**
     * Zero-based page for getMore; pull-down resets it to 0 and pull-up increments it before
     * requesting.
     */
    int page = 0;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    @ViewById(R.id.homeScrollView)
    PullToRefreshScrollView scrollView;
    boolean isPull = false;
    List<SimpleAppModel> apps = new ArrayList<SimpleAppModel>();

    public static AppIndexFragment newInstance() {
        return new AppIndexFragment_();
    }

    @AfterViews
    public void afterViews() {
        mPageName = AppIndexFragment.class.getName();
        simpleAppAdapter = new SimpleAppAdapter(getActivity(), apps);
        appGrid.setAdapter(simpleAppAdapter);

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page++;
                getMore();
            }
        });
        // The first load runs with isPull still false, so the full loading bar shows.
        getData();
    }


    public void getData() {

        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MarketAPI.getHome(getContext(), 9, this);
    }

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
        // A new ad adapter is built on every reply, while the app list is refilled in place under
        // the adapter made in afterViews.
        adAppGrid.setAdapter(new SimpleAdAppAdapter(getActivity(), appIndexEntity.getAds()));
        apps.clear();
        apps.addAll(appIndexEntity.getApps());
        simpleAppAdapter.notifyDataSetChanged();
        appGrid.requestLayout();
    }

    /**
     * Undoes the pull-up increment so the next pull-up asks for the same page again. For example,
     * page 1 times out, page drops back to 0, and the next pull-up requests 1 again.
     */
    public void receiveMoreError() {
        page--;
        scrollView.onRefreshComplete();
    }

    @UiThread
    public void receiveMoreData(List<SimpleAppModel> simpleAppModels) {
        // A null reply only stops the spinner. Otherwise the app grid is made visible and the
        // items are appended, with the list cleared first only when page is 0.
        if (simpleAppModels == null) {
            scrollView.onRefreshComplete();
        } else {
            scrollView.onRefreshComplete();
            appGrid.setVisibility(View.VISIBLE);
            if (page == 0) {
                apps.clear();
            }
            apps.addAll(simpleAppModels);
            simpleAppAdapter.notifyDataSetChanged();
            appGrid.requestLayout();
        }
    }

    public void getMore() {
        MarketAPI.getMore(getContext(), 10, this, page);
    }

    @Override
    public void onSuccess(int method, Object obj) {
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(int method, int statusCode) {
        // Each request code has its own timeout handling: a home load timeout shows the error
        // view, and a more load timeout rolls page back. Other status codes are ignored.
        switch (method) {
            case MarketAPI.ACTION_GET_APP_HOME_INDEX:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR) {
                    receiveError();
                }
                break;
            case MarketAPI.ACTION_GET_APP_HOME_MORE:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR) {
                    receiveMoreError();
                }
            default:
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Casts obj by request code: the home index reply is an AppIndexEntity and the more
            // reply is a SimpleAppListEntity.
            switch (msg.what) {
                case MarketAPI.ACTION_GET_APP_HOME_INDEX:
                    AppIndexEntity data = (AppIndexEntity) msg.obj;
                    receiveData(data);
                    break;
                case MarketAPI.ACTION_GET_APP_HOME_MORE:
                    SimpleAppListEntity appEntityList = (SimpleAppListEntity) msg.obj;
                    receiveMoreData(appEntityList.getApps());
                    break;

                default:
                    break;
            }

        }
    };
}
