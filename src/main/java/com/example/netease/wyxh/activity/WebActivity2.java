/*
 * Shows web content in a WebView with JavaScript enabled and scroll bars hidden. The first load
 * after the views are bound uses a fixed portal address. A later intent with an "info" extra sets
 * the title and loads that item's URL. Links clicked in the page stay in this view, except that
 * links ending in .mp4 or .apk also open another screen and close this one.
 */
package com.example.netease.wyxh.activity;

import android.content.Intent;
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

@EActivity(R.layout.activity_web)
public class WebActivity2 extends BaseFragmentActivity {

    @ViewById(R.id.webView1)
    WebView webView;

    @ViewById(R.id.loadingBar)
    View loadingBar;

    @ViewById(R.id.netWorkError)
    View netWorkErrorView;

    @ViewById(R.id.txt_title)
    TextView txtTitle;

    @Extra("info")
    SimpleInfoModel simpleInfoModel;

    /**
     * Address most recently passed to startWebView.
     */
    String url;

    @AfterViews
    public void afterViews() {
        url = "http://portal.example/apps/home";
        startWebView(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        simpleInfoModel = (SimpleInfoModel) intent.getSerializableExtra("info");
        txtTitle.setText(simpleInfoModel.getInfo_title());
        url = simpleInfoModel.getInfo_url();
        startWebView(url);
    }

    /**
     * Installs a new WebViewClient on each call, then applies the view settings and starts
     * loading.
     */
    private void startWebView(String url) {
        System.err.println("-----------startWebView---------" + url);
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links ending in .mp4 start WebActivity3_, those ending in .apk start
                // MainActivity_, and in both cases this activity finishes; the URL is still loaded
                // into the view afterwards.
                if (url.endsWith(".mp4")) {
                    WebActivity2.this.startActivity(new Intent().setClass(WebActivity2.this, WebActivity3_.class));
                    finish();
                } else if (url.endsWith(".apk")) {
                    WebActivity2.this.startActivity(new Intent().setClass(WebActivity2.this, MainActivity_.class));
                    finish();
                }
                view.loadUrl(url);


                // Returning true tells the WebView the link was handled here, so it is not passed
                // to another app; the loadUrl call above does the navigation.
                return true;

            }


            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page; nothing here shows the loading bar again once it
                // is hidden.
                loadingBar.setVisibility(View.GONE);
            }

        });


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(url);
    }


    @Click(R.id.black)
    public void back() {
        this.finish();
    }

}
