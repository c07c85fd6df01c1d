package com.example.netease.wyxh.activity;

import android.view.View;

import com.example.netease.wyxh.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The screen WebActivity2 opens for a .mp4 link; it is given nothing to show, so it stays empty
 * until its back control closes it.
 */
@EActivity(R.layout.activity_web)
public class WebActivity3 extends BaseFragmentActivity {

    @ViewById(R.id.loadingBar)
    View loadingBar;

    /**
     * Shares activity_web but loads nothing, so the loading bar is hidden at once.
     */
    @AfterViews
    public void afterViews() {
        loadingBar.setVisibility(View.GONE);
    }

    @Click(R.id.black)
    public void back() {
        this.finish();
    }
}
