package com.example.netease.wyxh.view.banner;

/**
 * Receives page events from the view that owns it; it keeps no reference to that view, so the
 * owner has to forward every event, including a change in page count.
 */
public interface AdIndicator {
    /**
     * This method will be invoked by the owner view.
     *
     * @param position position of the selected page.
     * @see {@link android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)}
     */
    void onPageSelected(int position);

    /**
     * This method will be invoked by the owner view.
     *
     * @param state state of the owner view.
     * @see {@link android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)}
     */
    void onPageScrollStateChanged(int state);

    /**
     * This method will be invoked by the owner view.
     *
     * @param position             position of the selected page.
     * @param positionOffset       should be a number between [0,1).
     * @param positionOffsetPixels offset pixels.
     * @see {@link android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)}
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Notify {@link AdIndicator} that page count has been changed.
     *
     * @param pageCount current new page count.
     * @param position  position of current selected page.
     */
    void notifyPageCountChanged(int pageCount, int position);
}
