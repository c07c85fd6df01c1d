/*
 * The pager calls notifyPageCountChanged to rebuild the dots whenever its pages are replaced, then
 * onPageSelected each time it settles on a page.
 */
package com.example.netease.wyxh.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The banner's page dots: one per page, the selected one white, the others grey.
 */
public class BannerIndicator extends LinearLayout implements AdIndicator {

    private static final int DOT_SIZE_DP = 8;
    private static final int COLOR_SELECTED = 0xffffffff;
    private static final int COLOR_NORMAL = 0x88888888;

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageSelected(int position) {
        // The cast needs every child's background to be a GradientDrawable, which holds for the
        // dots built below. A position outside 0 to count-1 leaves every dot grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /** The dots only change when a page is selected. */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The dots only change when a page is selected. */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void notifyPageCountChanged(int pageCount, int position) {
        // Old dots are dropped first so the dot count always equals pageCount.
        removeAllViews();
        // Converts dp to pixels: at density 2 a dot is 16 px, with 8 px on each side, so the
        // centres are 32 px apart.
        int size = (int) (DOT_SIZE_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
        // Colours the new dots, which would otherwise show no colour until the next selection.
        onPageSelected(position);
    }
}
