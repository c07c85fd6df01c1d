package com.example.netease.wyxh.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.adapter.BannerPagerAdapter;

/**
 * The home page's ad banner (layout content_ad_banner): the ads of a BannerPagerAdapter paged
 * sideways, with dots telling the page.
 */
public class BannerAdView extends FrameLayout {

    private final BannerPager pager;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate adds content_ad_banner under this view, so the pager and indicator can be found
        // below.
        inflate(context, R.layout.content_ad_banner, this);
        pager = (BannerPager) findViewById(R.id.baner_pager);
        // The indicator is set before any setAdapter call, so it receives the page count from the
        // first adapter.
        pager.setAdIndicator((AdIndicator) findViewById(R.id.banner_indicator));
    }

    public void setAdapter(BannerPagerAdapter adapter) {
        pager.setAdapter(adapter);
    }
}
