/*
 * Shows a fixed title and loads the bundled agreement page into the layout's WebView; initContent
 * relies on initViews having found webView first.
 */
package com.garritia.hd.ui.start;

import android.webkit.WebView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;

/**
 * 用户协议: shows the agreement page shipped in assets/agreement.html.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected String getTitleText() {
        return "用户协议";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initContent() {
        webView.loadUrl("file:///android_asset/agreement.html");
    }

    @Override
    protected void initData() {
    }
}
