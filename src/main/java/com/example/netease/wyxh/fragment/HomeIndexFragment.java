/*
 * Builds the main home screen in one pull-to-refresh scroll view: an ad banner, recommended app
 * and game grids, hot info, specials, and a paged list of further apps at the bottom. afterViews
 * binds the paged list to the apps list and sends the recommend request. Pull-down repeats that
 * request with page reset to 0, and pull-up asks for the next page. onSuccess passes each result
 * to mHandler, which dispatches on the action code; onError handles only the timeout status. The
 * click handlers post tab events on the default EventBus.
 */
package com.example.netease.wyxh.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.BannerPagerAdapter;
import com.example.netease.wyxh.adapter.SimpleAppAdapter;
import com.example.netease.wyxh.adapter.SimpleHotInfoAdapter;
import com.example.netease.wyxh.adapter.SimpleSpecialAdapter;
import com.example.netease.wyxh.common.ApiAsyncTask;
import com.example.netease.wyxh.common.MarketAPI;
import com.example.netease.wyxh.evenbus.HomeTabEvent;
import com.example.netease.wyxh.evenbus.MainTabEvent;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.network.entity.HomeIndexEntity;
import com.example.netease.wyxh.network.entity.SimpleAppListEntity;
import com.example.netease.wyxh.view.banner.BannerAdView;
import com.example.netease.wyxh.view.video.NoScrollGridView;
import com.example.netease.wyxh.view.video.NoScrollListView;
import com.iappv.pulltorefresh.PullToRefreshBase;
import com.iappv.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_home_index)
public class HomeIndexFragment extends BaseFragment implements ApiAsyncTask.ApiRequestListener {
    @ViewById(R.id.netWorkError)
    View netWorkErrorView;
    @ViewById(R.id.recommend_app_grid)
    NoScrollGridView recommendAppGrid;
    @ViewById(R.id.more_app_grid)
    NoScrollListView moreAppGrid;
    @ViewById(R.id.content_home_index_more_view)
    View moreView;
    @ViewById(R.id.loadingBar)
    View loadingBar;
    @ViewById(R.id.recommend_game_grid)
    NoScrollGridView recommendGameGrid;
    @ViewById(R.id.hot_info_grid)
    NoScrollGridView hotInfoGrid;
    @ViewById(R.id.more_special_grid)
    NoScrollGridView hotSpecialGrid;
    @ViewById(R.id.bannerAdView)
    BannerAdView bannerAdView;
    @ViewById(R.id.homeScrollView)
    PullToRefreshScrollView scrollView;

    HomeIndexEntity homeIndexEntity;
    boolean isPull = false;
    /**
     * Page index of the bottom list. It is 0 after the first load or a pull-down and 1 for the
     * first pull-up. It is raised before each page request and lowered when that request times
     * out.
     */
    int page = 0;

    /**
     * Holds the apps list itself, so edits to apps appear after notifyDataSetChanged.
     */
    SimpleAppAdapter simpleAppAdapter;
    List<SimpleAppModel> apps = new ArrayList<SimpleAppModel>();

    /**
     * Returns a new instance, so list state starts afresh with each host.
     */
    public static HomeIndexFragment newInstance() {
        // Returns the AndroidAnnotations subclass, which injects the views and then calls
        // afterViews.
        return new HomeIndexFragment_();
    }

    @AfterViews
    public void afterViews() {
        mPageName = HomeIndexFragment.class.getName();
        simpleAppAdapter = new SimpleAppAdapter(getActivity(), apps);
        moreAppGrid.setAdapter(simpleAppAdapter);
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
        getData();
    }

    public void getData() {
        // Uses no loading check or isPull guard; the loading bar is hidden in receiveData
        // regardless.
        MarketAPI.getHomeRecommend(getContext(), this);
    }

    /**
     * Runs when the recommend request times out. It shows the error view and stops a pull-down
     * spinner.
     */
    public void receiveError() {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.VISIBLE);
        scrollView.onRefreshComplete();
    }

    public void receiveData(HomeIndexEntity homeIndexEntity) {
        loadingBar.setVisibility(View.GONE);
        netWorkErrorView.setVisibility(View.GONE);
        scrollView.onRefreshComplete();
        // On a fresh or pulled-down load the "more" section is hidden until receiveMoreData shows
        // it again.
        if (page == 0) moreView.setVisibility(View.GONE);
        // Each section gets a newly built adapter on every call, so nothing from an earlier load
        // is reused. The paged bottom list is the only part this method leaves in place.
        bannerAdView.setAdapter(new BannerPagerAdapter(getActivity(), homeIndexEntity.getAds()));
        recommendAppGrid.setAdapter(new SimpleAppAdapter(getActivity(), homeIndexEntity.getApps()));
        recommendGameGrid.setAdapter(new SimpleAppAdapter(getActivity(), homeIndexEntity.getGames()));
        hotInfoGrid.setAdapter(new SimpleHotInfoAdapter(getContext(), homeIndexEntity.getHots()));
        hotSpecialGrid.setAdapter(new SimpleSpecialAdapter(getActivity(), homeIndexEntity.getSpecials()));
    }

    /**
     * Empties the bottom list in place and redraws it. page is not touched, so whether the next
     * pull-up replaces or appends still depends on page.
     */
    public void resetMore() {
        apps.clear();
        simpleAppAdapter.notifyDataSetChanged();
        moreAppGrid.requestLayout();
    }

    public void receiveMoreError() {
        // Undoes the increment from onPullUpToRefresh. For example, if page 1 fails, page drops to
        // 0 and the next pull-up asks for page 1 again.
        page--;
        scrollView.onRefreshComplete();
    }

    @UiThread
    public void receiveMoreData(List<SimpleAppModel> simpleAppModels) {
        // A null list only stops the pull-up spinner; the bottom list and page stay as they are.
        if (simpleAppModels == null) {
            scrollView.onRefreshComplete();
        } else {
            scrollView.onRefreshComplete();
            // Shows the section that receiveData hides when page is 0.
            moreView.setVisibility(View.VISIBLE);
            // Page 1, the first pull-up after the first load or a pull-down, replaces the old
            // items.
            if (page == 1) apps.clear();
            apps.addAll(simpleAppModels);
            simpleAppAdapter.notifyDataSetChanged();
            moreAppGrid.requestLayout();
        }
    }

    public void getMore() {
        MarketAPI.getHomeMore(getContext(), this, page);
    }

    /**
     * The listener is set on every resume; setOnScrollListener replaces the previous one, so only
     * one listener is active at a time.
     */
    public void onResume() {
        super.onResume();
        applyScrollListener();
    }

    private void applyScrollListener() {
        // PauseOnScrollListener pauses image loading in Universal Image Loader while the list
        // scrolls or flings, as set by the inherited pauseOnScroll and pauseOnFling flags.
        moreAppGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                pauseOnScroll, pauseOnFling));

    }


    @Click(R.id.more_special_app)
    public void moreSpecialAppClick() {
        // Only posts the event; whichever subscriber on the default bus handles MainTabEvent acts
        // on the index.
        EventBus.getDefault().post(new MainTabEvent(1));

    }

    @Click(R.id.more_special_game)
    public void moreSpecialGameClick() {
        EventBus.getDefault().post(new MainTabEvent(2));
    }

    @Click(R.id.more_info)
    public void moreInfoClick() {
        // Like the two handlers above, this switches nothing itself; a HomeTabEvent subscriber on
        // the default bus reacts to it.
        EventBus.getDefault().post(new HomeTabEvent(2));
    }

    /**
     * Bound to the looper of the constructing thread. Only the recommend and page actions are
     * handled, and any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MarketAPI.ACTION_GET_HOME_RECOMMEND:
                    receiveData((HomeIndexEntity) msg.obj);
                    break;
                case MarketAPI.ACTION_GET_HOME_MORE:
                    receiveMoreData(((SimpleAppListEntity) msg.obj).getApps());
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void onSuccess(int method, Object obj) {
        // what carries the action code and obj carries the result, matching the cases in mHandler.
        Message msg = new Message();
        msg.what = method;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * The head request shows the full error view on status 600 and the page request ends the
     * pull-up; other statuses leave the spinner running.
     */
    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_GET_HOME_RECOMMEND:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR)
                    receiveError();
                break;
            case MarketAPI.ACTION_GET_HOME_MORE:
                if (statusCode == ApiAsyncTask.TIMEOUT_ERROR)
                    receiveMoreError();
                break;
        }
    }
}
