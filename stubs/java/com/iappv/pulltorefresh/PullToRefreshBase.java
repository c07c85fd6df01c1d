/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.iappv.pulltorefresh), written
 * from the app's callers: a FrameLayout holding the real scrolling view, which is built from the
 * same XML attributes and receives the XML children. A drag down while the inner view is at its
 * top, or up while it is at its end, reports onPullDownToRefresh / onPullUpToRefresh on release.
 * No header or animation: while pulled the content follows the finger, and after a pull it stays
 * moved a little until onRefreshComplete.
 */
package com.iappv.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel, in dp, that makes a drag count as a pull. */
    private static final float PULL_DISTANCE_DP = 50;

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final float mPullDistance;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private float mDownX;
    private float mDownY;
    /** 1 while pulling down at the top, -1 while pulling up at the end, 0 otherwise. */
    private int mPullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner view takes the XML attributes; the wrapper keeps only its place in the parent.
        setPadding(0, 0, 0, 0);
        setBackground(null);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        super.addView(mRefreshableView, -1,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Builds the real view with the wrapper's XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** Ends the refresh a pull started: the content goes back to its place. */
    public final void onRefreshComplete() {
        mRefreshableView.setTranslationY(0);
    }

    /** XML children of the wrapper go into the inner view (the ScrollView's content). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mRefreshableView != null && !mRefreshableView.isLayoutRequested()) {
            mRefreshableView.requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                detectPull(ev);
                break;
            default:
                break;
        }
        return mPullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullDirection == 0) {
                    detectPull(ev);
                }
                if (mPullDirection != 0) {
                    float dy = ev.getY() - mDownY;
                    mRefreshableView.setTranslationY(mPullDirection > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                endPull(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endPull(0);
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mPullDirection = 0;
    }

    /** A mostly vertical drag past the touch slop is a pull when the inner view can scroll no further that way. */
    private void detectPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return;
        }
        if (dy > 0 && !mRefreshableView.canScrollVertically(-1)) {
            mPullDirection = 1;
        } else if (dy < 0 && !mRefreshableView.canScrollVertically(1)) {
            mPullDirection = -1;
        }
    }

    private void endPull(float dy) {
        int direction = mPullDirection;
        mPullDirection = 0;
        if (direction == 0) {
            return;
        }
        if (dy * direction < mPullDistance || mOnRefreshListener2 == null) {
            mRefreshableView.setTranslationY(0);
            return;
        }
        mRefreshableView.setTranslationY(direction * mPullDistance / 2);
        if (direction > 0) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
