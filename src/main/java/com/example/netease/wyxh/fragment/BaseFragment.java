package com.example.netease.wyxh.fragment;

import android.app.Fragment;

/**
 * Base of the app's fragments: the page name each sets for itself, and whether image loading
 * pauses while its lists scroll (pauseOnScroll) or fling (pauseOnFling).
 */
public class BaseFragment extends Fragment {

    protected String mPageName;
    /**
     * By default, images keep loading while scrolling but pause during a fling.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
}
