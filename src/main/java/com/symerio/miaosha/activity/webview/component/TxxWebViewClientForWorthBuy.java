package com.symerio.miaosha.activity.webview.component;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.symerio.miaosha.activity.webview.WebViewActivityInterface;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.HashMap;
import java.util.Random;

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
        try {
            Uri uri = Uri.parse(url);
            String alipayURL = uri.getQueryParameter("alipayURL");
            String payOrderId = uri.getQueryParameter("pay_order_id");
            if (!StringUtil.isEmpty(alipayURL)) {
                payOrderId = Uri.parse(Uri.decode(alipayURL)).getQueryParameter("pay_order_id");
            }
            if (!StringUtil.isEmpty(payOrderId)) {
                activity.setPayOrderId(payOrderId);
                activity.reportPrepay(payOrderId);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!StringUtil.isEmpty(url)
                && (url.contains("h5.m.taobao.com/awp/core/detail.htm") || url.contains("detail.m.tmall.com/item.htm"))) {
            activity.setSourceId(Uri.parse(url).getQueryParameter("id"));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.getBrowserInterceptBean() == null)
            return;
        HashMap<String, String[]> forWorthBuy = activity.getBrowserInterceptBean().getForWorthBuy();
        if (forWorthBuy == null || forWorthBuy.get("interceptUrlPath") == null)
            return;
        for (String path : forWorthBuy.get("interceptUrlPath")) {
            if (url.contains(path)) {
                String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
                if (StringUtil.isEmpty(accessKey)) {
                    accessKey = "-";
                }
                // inject the cash-back script once per page
                view.loadUrl("javascript:(function(){var d=document;if(!d.getElementById('txxScript')){"
                        + "var s=d.createElement('script');s.src='https://api.flashdeal.example/static/js/worthBuyOrder.js?rand="
                        + new Random().nextInt(999999) + "&accesskey=" + accessKey + "';s.id='txxScript';s.charset='UTF-8';"
                        + "d.body.appendChild(s)}})();");
                break;
            }
        }
    }
}
