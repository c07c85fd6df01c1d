/*
 * Shows one info article in a WebView. afterViews sets the title from the model given as the info
 * extra, hides the loading bar when the page finishes, and then loads the article's URL. The
 * launching intent must carry that extra.
 */
package com.example.netease.wyxh.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.netease.wyxh.R;
import com.example.netease.wyxh.model.SimpleInfoModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Info article screen: loads the info_url of the "info" extra, with its info_title as title.
 */
@EActivity(R.layout.activity_web)
public class WebActivity extends BaseFragmentActivity {

    @ViewById(R.id.webView1)
    WebView webView;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.txt_title)
    TextView txtTitle;

    @Extra("info")
    SimpleInfoModel simpleInfoModel;

    @AfterViews
    public void afterViews() {
        txtTitle.setText(simpleInfoModel.getInfo_title());
        // The client is set before loadUrl, so the first page's finish is reported and the loading
        // bar goes away.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingBar.setVisibility(View.GONE);
            }
        });
        // Turned on before loading, so scripts run on the first page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(simpleInfoModel.getInfo_url());
    }

    @Click(R.id.black)
    public void back() {
        this.finish();
    }
}
