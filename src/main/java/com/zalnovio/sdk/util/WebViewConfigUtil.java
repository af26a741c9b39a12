/*
 * Applies one fixed set of WebSettings to a WebView and installs a plain WebViewClient.
 */
package com.zalnovio.sdk.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Settings shared by the SDK's web pages (float-ball panel with the JS bridge, agreements):
 * JavaScript and DOM storage on, page fitted to the view, links kept inside the view.
 */
public class WebViewConfigUtil {

    public static void setWebViewConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, the page gets a wide viewport and starts zoomed out to fit
        // the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // A default WebViewClient makes link navigation load in this view rather than leaving the
        // app.
        webView.setWebViewClient(new WebViewClient());
    }
}
