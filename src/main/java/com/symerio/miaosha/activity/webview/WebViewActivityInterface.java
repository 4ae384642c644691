package com.symerio.miaosha.activity.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.symerio.miaosha.bean.BrowserInterceptBean;

public interface WebViewActivityInterface {
    void onPageFinished(WebView paramWebView, String paramString);

    void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap);

    void onProgressChanged(WebView paramWebView, int paramInt);

    void onExternalApplicationUrl(String paramString);

    void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2);

    void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap);

    void onReceivedTitle(WebView paramWebView, String paramString);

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
