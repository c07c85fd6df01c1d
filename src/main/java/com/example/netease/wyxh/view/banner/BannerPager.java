/*
 * Lays its children out in a row, each as wide as itself, and shows one by scrolling its content
 * to currentItem times the width. A touch reaches onInterceptTouchEvent first. Once a move goes
 * sideways past the touch slop, dragging turns on, the parent stops intercepting, and onTouchEvent
 * follows the finger and picks a page on release. downX, downY, dragging and currentItem are
 * shared by both touch methods.
 */
package com.example.netease.wyxh.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * The banner's pager: one page of the adapter per view width, side by side; a sideways drag moves
 * them and on release settles on the next or previous page when dragged past a quarter of the
 * width. Page events go to the AdIndicator set on it.
 */
public class BannerPager extends ViewGroup {

    /**
     * These are the only two states passed to the indicator's onPageScrollStateChanged.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private final int touchSlop;
    private AdIndicator indicator;
    private int currentItem;
    private float downX;
    private float downY;
    private boolean dragging;

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdIndicator(AdIndicator indicator) {
        this.indicator = indicator;
    }

    /** Replaces the pages with the adapter's views and shows the first. */
    public void setAdapter(ListAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        currentItem = 0;
        scrollTo(0, 0);
        if (indicator != null) {
            indicator.notifyPageCountChanged(getChildCount(), currentItem);
        }
    }

    private void setCurrentItem(int item) {
        // Clamps to a real page: with 3 pages, 5 becomes 2 and -1 becomes 0. With no pages, min
        // gives -1 and max then gives 0.
        currentItem = Math.max(0, Math.min(item, getChildCount() - 1));
        scrollTo(currentItem * getWidth(), 0);
        if (indicator != null) {
            indicator.onPageSelected(currentItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec size whatever its mode, so each page is exactly one view
        // wide.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact height from the parent replaces the tallest child's height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
        // A second pass makes every page fill the same final height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Re-applies the scroll after a size change so the current page stays in view. Before the
        // first layout the width is 0, so the scroll from setAdapter is 0 anyway.
        scrollTo(currentItem * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSideways(ev);
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the pages. Taps and vertical
        // moves stay with the child views.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Claiming the down makes later events arrive here even when no page handled the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSideways(ev);
                }
                if (dragging) {
                    int width = getWidth();
                    // Example: width 1000, currentItem 1, finger 300 px to the left, so dx is -300
                    // and x is 1300. The indicator then gets position 1, offset 0.3 and 300
                    // pixels.
                    int x = (int) (currentItem * width - (ev.getX() - downX));
                    // Stops the content from scrolling past the first or last page.
                    x = Math.max(0, Math.min(x, (getChildCount() - 1) * width));
                    scrollTo(x, 0);
                    if (indicator != null && width > 0) {
                        indicator.onPageScrolled(x / width, (x % width) / (float) width, x % width);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancel counts as no movement, so the pager snaps back to the current page.
                    float dx = ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getX() - downX : 0;
                    int target = currentItem;
                    // With width 1000, a drag of more than 250 px to the left moves to the next
                    // page. setCurrentItem clamps the result at either end.
                    if (dx < -getWidth() / 4f) {
                        target++;
                    } else if (dx > getWidth() / 4f) {
                        target--;
                    }
                    setCurrentItem(target);
                    if (indicator != null) {
                        indicator.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** A drag past the touch slop that is more sideways than up or down takes the gesture. */
    private void startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // The move must pass the slop and be wider than it is tall; a diagonal of equal size does
        // not start a drag.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // Keeps an enclosing scrolling parent from taking over the gesture once the pager is
            // dragging.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (indicator != null) {
                indicator.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
        }
    }
}
