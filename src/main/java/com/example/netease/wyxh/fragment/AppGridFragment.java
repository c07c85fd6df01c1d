/*
 * Fragment that shows a pull-to-refresh list of apps for one action code, fetched page by page
 * from MarketAPI. Pull-down reloads page 1 and pull-up asks for the next page. Replies come back
 * through onSuccess and are posted to mHandler, which filters them by action and passes them to
 * receiveData; receiveData replaces the list on page 1 and appends otherwise. newInstance builds
 * the generated AppGridFragment_ subclass, which injects the views and runs afterViews, with
 * action already set.
 */
package com.example.netease.wyxh.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.network.entity.SimpleAppListEntity;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_essential_grid)
public class AppGridFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {

    @ViewById(R.id.essential_gird)
    PullToRefreshListView essentialGrid;
    SimpleAppAdapter appAdapter;
    List<SimpleAppModel> apps;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    /**
     * One-based page number shared by the refresh listener, getData and receiveData.
     */
    int page = 1;
    int action;
    /**
     * Set by the first pull and never reset, so getData shows the full loading bar only before any
     * pull.
     */
    boolean isPull = false;

    public static AppGridFragment newInstance(int action) {
        AppGridFragment fragment = new AppGridFragment_();
        fragment.action = action;
        return fragment;
    }

    @AfterViews
    public void afterViews() {
        mPageName = AppGridFragment.class.getName();
        apps = new ArrayList<SimpleAppModel>();
        essentialGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                isPull = true;
                getData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPull = true;
                page++;
                getData(page);
            }
        });

        appAdapter = new SimpleAppAdapter(getActivity(), apps);
        essentialGrid.setAdapter(appAdapter);
        getData(page);
    }

    public void getData(int page) {

        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MarketAPI.getActionData(getContext(), action, this, page);
    }

    public void receiveError() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        essentialGrid.onRefreshComplete();
    }

    @UiThread
    public void receiveData(List<SimpleAppModel> appModels) {
        // A null list on page 1 shows the network-error view, while a null list on a later page
        // only stops the spinner. Otherwise page 1 clears the list first. With 20 apps shown, a
        // pull-down returning 20 leaves 20, but a pull-up returning 20 leaves 40.
        if (appModels == null && page == 1) {
            receiveError();
            essentialGrid.onRefreshComplete();
        } else if (appModels == null) {
            essentialGrid.onRefreshComplete();
        } else {
            loadingBar.setVisibility(View.GONE);
            netWorkErrorView.setVisibility(View.GONE);
            essentialGrid.onRefreshComplete();
            if (page == 1) {
                apps.clear();
            }
            apps.addAll(appModels);
            appAdapter.notifyDataSetChanged();
            essentialGrid.requestLayout();
        }
    }

    @Override
    public void onSuccess(int method, Object obj) {
        // Re-posts the result to mHandler with what set to the request's method code, so casting
        // and display happen on the handler's thread.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(int method, int statusCode) {
        // Only timeouts for this fragment's action show the error view; other status codes are
        // ignored here.
        if (method == action) {
            if (statusCode == ApiAsyncTask.TIMEOUT_ERROR) {
                receiveError();
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies for any other method code are skipped by comparing what with action.
            if (action == msg.what) {
                SimpleAppListEntity data = (SimpleAppListEntity) msg.obj;
                receiveData(data.getApps());
            }

        }
    };
}
