/*
 * Sets out what the web clients, chrome client and script router can ask of their hosting
 * activity: page-load and chrome callbacks, pay-step banner control, storing source and pay-order
 * IDs, a kill log path, the intercept-URL configuration, and prepay reporting.
 */
package com.symerio.miaosha.activity.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.symerio.miaosha.bean.BrowserInterceptBean;

public interface WebViewActivityInterface {
    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onProgressChanged(WebView view, int progress);

    void onExternalApplicationUrl(String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onReceivedTitle(WebView view, String title);

    void setSourceId(String sourceId);
    
    void showPayStepLayout();
    
    void hiddePayStepLayout();
    
    void updatePayStepText(String tipStr);
    
    void showAuction();
    
    String getKillLogFilePath();
    
    Context getContext();

    void setPayOrderId(String payOrderId);
    
    BrowserInterceptBean getBrowserInterceptBean();
    
    void reportPrepay(String payOrderId);
}
