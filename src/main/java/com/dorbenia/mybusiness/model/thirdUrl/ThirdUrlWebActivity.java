/*
 * Shows the address from the thirdUrl extra in a WebView with JavaScript on; the plain
 * WebViewClient keeps followed links inside this view instead of handing them to another app.
 */
package com.dorbenia.mybusiness.model.thirdUrl;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.base.BaseActivity;

import com.dorbenia.mybusiness.sas.R;

/**
 * 第三方网页
 */
public class ThirdUrlWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_third_url);
        WebView webView = findViewById(R.id.web_third);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("thirdUrl"));
    }
}
