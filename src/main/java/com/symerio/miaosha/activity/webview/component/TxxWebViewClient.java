/*
 * Forwards a WebView's page events to a WebViewActivityInterface host and keeps non-web links out
 * of the WebView. Page start, finish and load errors pass straight to the host, and certificate
 * errors stop the load. Subclasses call injectInterceptScript from their own hooks to add a remote
 * script to matching pages, and they share the host field to call its other methods.
 */
package com.symerio.miaosha.activity.webview.component;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerio.miaosha.activity.webview.WebViewActivityInterface;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.HashMap;
import java.util.Random;

/**
 * 普通网页的WebViewClient：页面开始/结束交给Activity显示进度，证书错误时取消加载
 */
public class TxxWebViewClient extends WebViewClient {
    /**
     * Protected so subclasses can reach the host's further callbacks.
     */
    protected WebViewActivityInterface activity;

    public TxxWebViewClient(WebViewActivityInterface activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 非http(s)链接（如淘宝、支付宝客户端的协议）不在WebView中打开
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            // Reached for a non-null url with any scheme other than http or https, such as an
            // app's custom scheme; returning true keeps the WebView from loading it.
            activity.onExternalApplicationUrl(url);
            return true;
        }
        // A null url or an http(s) url is left for the WebView to load itself.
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
        // Every certificate error cancels the load, so such pages are never shown.
        handler.cancel();
    }

    /**
     * Injects the named order script, once per page, into a page whose url holds one of the
     * intercept map's paths; pageVars is script run before it.
     */
    protected void injectInterceptScript(WebView view, String url, HashMap<String, String[]> intercept,
            String pageVars, String script) {
        // The map must hold its path list under "interceptUrlPath"; a missing map or key means no
        // injection.
        if (intercept == null || intercept.get("interceptUrlPath") == null)
            return;
        for (String path : intercept.get("interceptUrlPath")) {
            // A plain substring match; the first matching path wins, and the break keeps it to one
            // injection per call.
            if (url.contains(path)) {
                String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
                // An empty access key becomes "-", so the query parameter is never empty.
                if (StringUtil.isEmpty(accessKey)) {
                    accessKey = "-";
                }
                // The script first checks for an element with id txxScript, so repeated finish
                // events on one page add it only once; pageVars runs inside the same function
                // before the script tag is built, and rand makes each request URL differ, e.g.
                // rand=48213.
                view.loadUrl("javascript:(function(){var d=document;if(!d.getElementById('txxScript')){" + pageVars
                        + "var s=d.createElement('script');s.src='https://api.flashdeal.example/static/js/" + script + "?rand="
                        + new Random().nextInt(999999) + "&accesskey=" + accessKey + "';s.id='txxScript';s.charset='UTF-8';"
                        + "d.body.appendChild(s)}})();");
                break;
            }
        }
    }
}
