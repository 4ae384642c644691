/*
 * Adds order tracking on top of TxxWebViewClient. Every resource request is checked for a payment
 * order id, product-detail page URLs give a product id, and finished pages get the order script.
 * The ids found go to the host through setPayOrderId, reportPrepay and setSourceId.
 */
package com.symerio.miaosha.activity.webview.component;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.symerio.miaosha.activity.webview.WebViewActivityInterface;
import com.symerio.miaosha.util.StringUtil;

/**
 * 值得买的WebViewClient：记录商品id，发现支付单号(pay_order_id)时上报预支付，
 * 在forWorthBuy列出的页面注入返现脚本，脚本通过txx回报支付结果
 */
public class TxxWebViewClientForWorthBuy extends TxxWebViewClient {

    public TxxWebViewClientForWorthBuy(WebViewActivityInterface activity) {
        super(activity);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // WebView calls this on a background thread for each resource; any parsing exception is
        // caught and ignored, so the request still goes ahead.
        try {
            Uri uri = Uri.parse(url);
            String alipayURL = uri.getQueryParameter("alipayURL");
            String payOrderId = uri.getQueryParameter("pay_order_id");
            if (!StringUtil.isEmpty(alipayURL)) {
                // When alipayURL is present, the pay_order_id of its decoded inner URL replaces
                // the outer one, even if the inner one has none; for example an inner URL carrying
                // pay_order_id=123 yields "123".
                payOrderId = Uri.parse(Uri.decode(alipayURL)).getQueryParameter("pay_order_id");
            }
            if (!StringUtil.isEmpty(payOrderId)) {
                activity.setPayOrderId(payOrderId);
                // Reported on every request that carries an id, so the same id can be reported
                // more than once.
                activity.reportPrepay(payOrderId);
            }
        } catch (Exception e) {
        }
        // Null lets the WebView load the resource normally.
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only two product-detail URL forms are recognised; their "id" query value, possibly null,
        // becomes the source id.
        if (!StringUtil.isEmpty(url)
                && (url.contains("h5.m.taobao.com/awp/core/detail.htm") || url.contains("detail.m.tmall.com/item.htm"))) {
            activity.setSourceId(Uri.parse(url).getQueryParameter("id"));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Nothing is injected until the host has its intercept settings.
        if (activity.getBrowserInterceptBean() == null)
            return;
        // Passes no page variables and names worthBuyOrder.js as the script.
        injectInterceptScript(view, url, activity.getBrowserInterceptBean().getForWorthBuy(), "", "worthBuyOrder.js");
    }
}
