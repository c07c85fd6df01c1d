/*
 * Stand-in for the pull-to-refresh library's PullToRefreshScrollView (com.iappv.pulltorefresh):
 * a real ScrollView built from its XML attributes; its XML children go into the ScrollView.
 */
package com.iappv.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }
}
