/*
 * Stand-in for the pull-to-refresh library's PullToRefreshGridView (com.iappv.pulltorefresh):
 * a real GridView built from its XML attributes; setAdapter reaches it.
 */
package com.iappv.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
