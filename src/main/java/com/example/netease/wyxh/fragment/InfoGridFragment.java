/*
 * Shows a grid of info categories in a pull-to-refresh grid view, filled by one MarketAPI request
 * sent once the views are injected. The answer reaches onSuccess, is posted to mHandler and is
 * applied by receiveData, which refills the cates list that the adapter wraps. A timeout goes to
 * receiveError instead.
 */
package com.example.netease.wyxh.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleInfoCateAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleInfoCateModel;
import com.example.netease.wyxh.network.entity.SimpleInfoCateListEntity;
import com.iappv.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_info_grid)
public class InfoGridFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {
    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    @ViewById(R.id.infoScrollView)
    PullToRefreshGridView scrollView;
    @ViewById(R.id.loadingBar)
    View loadingBar;

    /**
     * No code here changes this value, so every receiveData call clears the list before adding to
     * it.
     */
    int page = 0;
    /**
     * Created in afterViews and null before that. The adapter holds this same list object.
     */
    List<SimpleInfoCateModel> cates;
    SimpleInfoCateAdapter infoCateAdapter;
    /**
     * Read only in getData: while it is false, the loading bar is shown before each request.
     */
    boolean isPull = false;

    /**
     * Returns a new instance for each caller.
     */
    public static InfoGridFragment newInstance() {
        return new InfoGridFragment_();
    }

    @AfterViews
    public void afterViews() {
        mPageName = InfoGridFragment.class.getName();
        cates = new ArrayList<SimpleInfoCateModel>();
        infoCateAdapter = new SimpleInfoCateAdapter(getActivity(), cates);
        scrollView.setAdapter(infoCateAdapter);
        // Called only after injection, because getData touches loadingBar.
        getData(page);
    }
    public void getData(int page) {
        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MarketAPI.getHomeInfo(getContext(), this);
    }

    public void receiveError() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        scrollView.onRefreshComplete();
    }

    public void receiveData(SimpleInfoCateListEntity simpleInfoCateListEntity) {
        loadingBar.setVisibility(View.GONE);
        scrollView.onRefreshComplete();
        // With page at 0 the list is emptied first, so a repeated load replaces the categories
        // instead of adding them a second time.
        if (page == 0) cates.clear();
        cates.addAll(simpleInfoCateListEntity.getCates());
        infoCateAdapter.notifyDataSetChanged();
        scrollView.requestLayout();
    }

    /**
     * Bound to the looper of the constructing thread. It handles only the info action and drops
     * any other code.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_HOME_INDEX_INFO:
                    receiveData((SimpleInfoCateListEntity) msg.obj);
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void onSuccess(int method, Object obj) {
        // The action code goes in what and the result in obj, the pair that mHandler switches on.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Any status other than the timeout one is ignored, so the loading bar and pull header are
     * left as they are.
     */
    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_GET_HOME_INDEX_INFO:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR)
                    receiveError();
                break;
        }
    }
}
