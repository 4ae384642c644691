package com.symerio.miaosha.activity.webview.component;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerio.miaosha.activity.webview.WebViewActivityInterface;

/**
 * 普通网页的WebViewClient：页面开始/结束交给Activity显示进度，证书错误时取消加载
 */
public class TxxWebViewClient extends WebViewClient {
    protected WebViewActivityInterface activity;

    public TxxWebViewClient(WebViewActivityInterface activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 非http(s)链接（如淘宝、支付宝客户端的协议）不在WebView中打开
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            activity.onExternalApplicationUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
