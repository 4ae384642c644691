/*
 * Exposes one invoke entry point to page scripts and hands each call, by method name and parameter
 * string, to a router bound to the hosting activity.
 */
package com.symerio.miaosha.activity.webview;

import android.webkit.JavascriptInterface;

import com.symerio.miaosha.activity.webview.jsrouter.JSInvokeRouter;

/**
 * WebView与JS通讯入口类
 * 
 */
public class TxxJavascriptInterface {
    private TxxWebViewActivity activity = null;

    public TxxJavascriptInterface(TxxWebViewActivity activity) {
        this.activity = activity;
    }
    
    /**
     * 供JS调用，而且方法加上@JavascriptInterface标记，表示注入的JS代码可以调用
     */
    @JavascriptInterface
    public String invoke(String methodName, String param) {
        // A new router is built for every call, so no router state carries over between script
        // calls.
        JSInvokeRouter jsir = new JSInvokeRouter(activity);
        return jsir.invokeMethod(methodName, param);
    }
}
