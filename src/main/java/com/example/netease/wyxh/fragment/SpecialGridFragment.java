/*
 * Shows a paged grid of specials with pull-to-refresh. afterViews wires the refresh listener and
 * adapter and asks for page 1. getData asks MarketAPI for a page with this fragment as listener.
 * onSuccess posts the reply through mHandler, which unwraps the entity and hands its list to
 * receiveData, while onError steps the page counter back. The page and isPull fields are shared by
 * all these steps: page picks which page is requested and whether receiveData replaces or appends,
 * and isPull decides whether the full-screen spinner is shown.
 */
package com.example.netease.wyxh.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.SimpleSpecialAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.model.SimpleSpecialModel;
import com.example.netease.wyxh.network.entity.SimpleSpecialListEntity;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_special_grid)
public class SpecialGridFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener{
    @ViewById(R.id.special_gird)
    PullToRefreshGridView specialGrid;
    SimpleSpecialAdapter specialAdapter;
    List<SimpleSpecialModel> specials;
    /**
     * Number of the last page asked for, starting at 1; the refresh callbacks change it before
     * calling getData, and the failure paths step it back.
     */
    int page = 1;
    /**
     * Set by either pull gesture and never reset to false here, so after the first pull getData no
     * longer shows loadingBar for later requests.
     */
    boolean isPull = false;
    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    public static SpecialGridFragment newInstance(){
        return new SpecialGridFragment_();
    }

    @AfterViews
    public void afterViews(){
        mPageName = SpecialGridFragment.class.getName();
        specials = new ArrayList<SimpleSpecialModel>();
        specialGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                isPull=true;
                // Page 1 makes receiveData clear the old items before adding the new ones.
                getData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPull=true;
                // From page 2 this asks for page 3; if that request fails or brings back no list,
                // page is stepped back to 2.
                page++;
                getData(page);
            }
        });
        // receiveData edits this same list in place and then calls notifyDataSetChanged on the
        // adapter.
        specialAdapter = new SimpleSpecialAdapter(getActivity(),specials);
        specialGrid.setAdapter(specialAdapter);
        // The first load runs with isPull still false, so the spinner is shown for it.
        getData(page);
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value. The reply
     * arrives later through onSuccess or onError, not as a return value.
     */
    public void getData(int page){
        if (!isPull) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        MarketAPI.getHomeSpecial(getContext(), this, page);
    }

    public void receiveError(){
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        specialGrid.onRefreshComplete();
    }

    @UiThread
    public void receiveData(List<SimpleSpecialModel> specialModels){
        // A null first page (page 1) shows the error; a null later page just ends the refresh
        // below and leaves that page to be asked for again.
        if(specialModels ==null&&page ==1) {
            receiveError();
            specialGrid.onRefreshComplete();
            return;
        }
        if(specialModels == null) {
            page--;
            specialGrid.onRefreshComplete();
            return;
        }

        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        specialGrid.onRefreshComplete();
        // Page 1 (first load or pull-down) replaces the items; any later page is appended after
        // the existing ones.
        if(page ==1)specials.clear();
        specials.addAll(specialModels);
        specialAdapter.notifyDataSetChanged();
        specialGrid.requestLayout();
    }

    /**
     * Built with no Looper argument, so handleMessage runs on the thread that created the
     * fragment; onSuccess reaches receiveData only through this handler. Message codes other than
     * the special-list action are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MarketAPI.ACTION_GET_HOME_MORE_FRESH_SPECIAL:
                    // Assumes obj is a SimpleSpecialListEntity for this action; a null list inside
                    // it takes the error paths in receiveData.
                    SimpleSpecialListEntity mSimpleSpecialListEntity = (SimpleSpecialListEntity) message.obj;
                    receiveData(mSimpleSpecialListEntity.getSpecials());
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
            case MarketAPI.ACTION_GET_HOME_MORE_FRESH_SPECIAL:
                    // Only status 600 shows the network error view; other failures leave the
                    // spinner and refresh state as they are. A failed later page is asked for
                    // again by the next pull-up.
                    if (statusCode == ApiAsyncTask.TIMEOUT_ERROR) {
                        receiveError();
                    }
                    if (page > 1) page--;
                break;
        }
    }
}
