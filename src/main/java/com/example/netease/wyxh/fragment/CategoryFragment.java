/*
 * Fragment that shows a pull-to-refresh grid of categories for one action code. Both pull
 * directions set page to 0 and request the whole list again through MarketAPI.getCategory. The
 * reply returns through onSuccess and mHandler, is matched against action, and receiveData
 * replaces the grid's contents. newInstance builds the generated CategoryFragment_ subclass so
 * views are injected and afterViews runs.
 */
package com.example.netease.wyxh.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleCategoryAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleCategoryModel;
import com.example.netease.wyxh.network.entity.SimpleCategoryListEntity;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_category_gird)
public class CategoryFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {
    @ViewById(R.id.categoryGird)
    PullToRefreshGridView categoryGird;
    SimpleCategoryAdapter categoryAdapter;
    List<SimpleCategoryModel> categorys;
    /**
     * Always 0, since both pull handlers reset it, so receiveData always clears before adding.
     */
    int page = 0;
    int action;
    /**
     * Once true it stays true, so later loads never show the full loading bar.
     */
    boolean isPull = false;
    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    public static CategoryFragment newInstance(int action) {
        CategoryFragment fragment = new CategoryFragment_();
        fragment.action = action;
        return fragment;
    }

    @AfterViews
    public void afterViews() {
        mPageName = CategoryFragment.class.getName();
        categorys = new ArrayList<SimpleCategoryModel>();
        categoryGird.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 0;
                isPull = true;
                getData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPull = true;
                // The server sends the whole list at once, so a pull-up reloads it.
                page = 0;
                getData(page);
            }
        });

        // The adapter wraps the categorys list, which receiveData refills in place before calling
        // notifyDataSetChanged.
        categoryAdapter = new SimpleCategoryAdapter(getActivity(), categorys);
        categoryGird.setAdapter(categoryAdapter);
        getData(page);
    }

    public void getData(int page) {
        // The full loading bar appears only before any pull has happened.
        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MarketAPI.getCategory(getContext(), action, this);
    }

    public void receiveError() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        categoryGird.onRefreshComplete();
    }

    @UiThread
    public void receiveData(List<SimpleCategoryModel> categoryModels) {
        // A null list only ends the refresh and leaves any loading or error view as it was. Unlike
        // AppGridFragment, no error view is shown.
        if (categoryModels == null) {
            categoryGird.onRefreshComplete();
        } else {
            loadingBar.setVisibility(View.GONE);
            netWorkErrorView.setVisibility(View.GONE);
            categoryGird.onRefreshComplete();
            if (page == 0) {
                categorys.clear();
            }
            categorys.addAll(categoryModels);
            categoryAdapter.notifyDataSetChanged();
            categoryGird.requestLayout();
        }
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
        // Only timeouts for this fragment's action show the error view.
        if (action == method) {
            if (statusCode == ApiAsyncTask.TIMEOUT_ERROR) {
                receiveError();
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies whose method code differs from action are dropped; a match is cast to
            // SimpleCategoryListEntity.
            if (action == msg.what) {
                SimpleCategoryListEntity data = (SimpleCategoryListEntity) msg.obj;
                receiveData(data.getCategorys());
            }
        }
    };
}
