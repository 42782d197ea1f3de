package com.eldato.UI;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldato.XianMo_OL.DebugLog;

/**
 * Keeps the page's links inside its own web view; a page that fails to load shows the bundled
 * error page.
 */
class WapWebViewClient extends WebViewClient {
    private final ActitivitisesWap activity;

    WapWebViewClient(ActitivitisesWap activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.info("activityWAP", "加载失败 " + errorCode + " " + description + " " + failingUrl);
        view.loadUrl("file:///android_asset/erro.html");
    }
}
