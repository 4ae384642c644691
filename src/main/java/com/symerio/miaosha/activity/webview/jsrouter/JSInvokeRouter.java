/*
 * Dispatches a named call from page script to a TxxWebViewActivity method, using Gson to turn JSON
 * text into maps for the two methods that take them. Unknown names do nothing, and the method
 * always returns null.
 */
package com.symerio.miaosha.activity.webview.jsrouter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;

import java.util.HashMap;

/**
 * 把页面中 txx.invoke(methodName, param) 的调用分发到TxxWebViewActivity的方法；
 * param为JSON对象字符串（setCurrentDaifuInfo、reportPayResult）或普通文本（reportDaifuIsDone）
 */
public class JSInvokeRouter {
    private TxxWebViewActivity activity;

    public JSInvokeRouter(TxxWebViewActivity activity) {
        this.activity = activity;
    }

    public String invokeMethod(String methodName, String param) {
        if ("setCurrentDaifuInfo".equals(methodName)) {
            // param must be a JSON object whose values read as strings; malformed JSON makes Gson
            // throw to the caller.
            HashMap<String, String> info = new Gson().fromJson(param, new TypeToken<HashMap<String, String>>() {
            }.getType());
            activity.setCurrentDaifuInfo(info);
        } else if ("reportDaifuIsDone".equals(methodName)) {
            activity.reportDaifuIsDone(param);
        } else if ("reportPayResult".equals(methodName)) {
            // With Object values, Gson turns JSON numbers into Double and nested objects into
            // maps, so {"amount":5} gives amount = 5.0.
            HashMap<String, Object> resultMap = new Gson().fromJson(param, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            activity.reportPayResult(resultMap);
        } else if ("showAuction".equals(methodName)) {
            activity.showAuction();
        }
        return null;
    }
}
