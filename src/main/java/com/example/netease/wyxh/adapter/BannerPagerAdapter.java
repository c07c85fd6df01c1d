/*
 * Supplies one image view per ad in the list it is given. getView loads the ad picture with
 * Picasso into a new image view and shows the banner default image while loading or on error. A
 * tap calls openApp, which maps the ad's state code to a download state and starts the detail
 * screen with the ad, an index of -1 and that state. openApp does nothing when no network is
 * available.
 */
package com.example.netease.wyxh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.netease.wyxh.Constants;
import com.example.netease.wyxh.R;
import com.example.netease.wyxh.activity.AppDetailActivity_;
import com.example.netease.wyxh.model.SimpleAppModel;
import com.example.netease.wyxh.util.NetworkUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The pages of the home banner: each ad's ad_picture; a tap opens the ad's app like
 * SimpleAdAppAdapter does.
 */
public class BannerPagerAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Kept as given rather than copied, so the count follows the caller's list.
     */
    private final List<SimpleAppModel> ads;

    public BannerPagerAdapter(Activity activity, List<SimpleAppModel> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleAppModel ad = ads.get(position);
        ImageView imageView = new ImageView(activity);
        // CENTER_CROP fills the page and cuts off the overflow, so pictures of any aspect ratio
        // cover the banner.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(activity).load(ad.getAd_picture()).placeholder(R.drawable.banner_default_image)
                .error(R.drawable.banner_default_image)
                .tag(activity)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(ad);
            }
        });
        return imageView;
    }

    /** Opens the app's detail page, with no download yet and the state its code maps to. */
    private void openApp(SimpleAppModel ad) {
        // Without a network the tap is ignored and no detail screen opens.
        if (NetworkUtils.isNetworkAvailable()) {
            // Codes 10 and 11 mean UPDATE and INSTALL; any other code is NOINIT.
            HttpHandler.State state = HttpHandler.State.NOINIT;
            switch (ad.getState()) {
                case Constants.STATUS_UPDATE:
                    state = HttpHandler.State.UPDATE;
                    break;
                case Constants.STATUS_INSTALLED:
                    state = HttpHandler.State.INSTALL;
                    break;
                default:
                    break;
            }
            Intent intent = new Intent(activity, AppDetailActivity_.class);
            intent.putExtra("app", ad);
            intent.putExtra("index", -1L);
            intent.putExtra("state", state);
            activity.startActivity(intent);
        }
    }
}
