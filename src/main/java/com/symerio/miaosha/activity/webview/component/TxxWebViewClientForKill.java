/*
 * Drives a flash-sale purchase inside the WebView. Each intercepted request, page start and page
 * finish is appended, Base64-encoded, to the log file the activity names. Request URLs are scanned
 * for a pay order id, found either directly or inside an encoded alipayURL parameter; the id is
 * stored on the activity and reported. Page starts record the item id on product pages and show or
 * hide a step hint. Page finishes inject the kill script together with the account.
 */
package com.symerio.miaosha.activity.webview.component;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sina.weibo.sdk.utils.Base64;
import com.symerio.miaosha.activity.webview.WebViewActivityInterface;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TxxWebViewClientForKill extends TxxWebViewClient {

	/**
	 * Never assigned in this class, so shouldInterceptRequest always returns null and the WebView
	 * loads every request itself.
	 */
	private WebResourceResponse response = null;
	private String daifuAccount;

	public TxxWebViewClientForKill(WebViewActivityInterface activity,String daifuAccount) {
		super(activity);
		this.daifuAccount=daifuAccount;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling aborts the load on any certificate error instead of proceeding.
		handler.cancel();
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Uri uri = Uri.parse(url);
		try {
			if (!url.startsWith("data")) {
				// Opens the log in append mode and closes it after each request; an IO failure
				// skips only that log line.
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(activity.getKillLogFilePath(), true)));
				out.println(Base64.encode((TimeUtil.getStringDate() + " " + url + "\r\n").getBytes("UTF-8")));
				out.flush();
				out.close();
			}
		} catch (IOException e) {
		}

		if (uri == null) {
			return response;
		}

		try {
			String alipayURL = uri.getQueryParameter("alipayURL");
			String foundPayOrderId = uri.getQueryParameter("pay_order_id");
			// When alipayURL is present it takes priority and any pay_order_id on the outer URL is
			// ignored; the inner value is percent-decoded before it is parsed.
			if (!StringUtil.isEmpty(alipayURL)) {
				Uri alipayUri = Uri.parse(Uri.decode(alipayURL));
				if (alipayUri == null) {
					return response;
				}
				String payOrderId = alipayUri.getQueryParameter("pay_order_id");
				if (!StringUtil.isEmpty(payOrderId)) {
					activity.setPayOrderId(payOrderId);
					activity.reportPrepay(payOrderId);
				}
			} else if (!StringUtil.isEmpty(foundPayOrderId))
			{
				activity.setPayOrderId(foundPayOrderId);
				activity.reportPrepay(foundPayOrderId);

			}
		} catch (Exception e) {
		}

		return response;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(activity.getKillLogFilePath(), true)));
			out.println(Base64.encode(("\r\n=====================start " + url + "\r\n\r\n").getBytes("UTF-8")));
			out.flush();
			out.close();
		} catch (IOException e) {
		}

		if (!StringUtil.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				// Both product-page patterns read the item id from the "id" query parameter.
				if (url.contains("h5.m.taobao.com/awp/core/detail.htm")) {
					String sourceId = uri.getQueryParameter("id");
					activity.setSourceId(sourceId);
				} else if (url.contains("detail.m.tmall.com/item.htm")) {
					String sourceId = uri.getQueryParameter("id");
					activity.setSourceId(sourceId);
				}

				String tipStr = null;
				// Only the first matching page type sets the hint; any other URL leaves tipStr
				// null, which hides the step layout.
				if (url.contains("h5.m.taobao.com/awp/core/detail.htm")) {
					tipStr = "请点击下方\"立即下单\"按钮";
				} else if (url.contains("http://login.m.taobao.com/login.htm")) {
					tipStr = "请登录您的淘宝账号";
				} else if (url.contains("http://h5.m.taobao.com/awp/base/order.htm")) {
					tipStr = "确认地址并点击下方\"确认\"按钮";
				}
				if (StringUtil.isEmpty(tipStr)) {
					activity.hiddePayStepLayout();
				} else {
					activity.updatePayStepText(tipStr);
					activity.showPayStepLayout();
				}
			}
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(activity.getKillLogFilePath(), true)));
			out.println(Base64.encode(("\r\n======================end " + url + "\r\n\r\n").getBytes("UTF-8")));
			out.flush();
			out.close();
		} catch (IOException e) {
		}
		
		// Without an intercept bean nothing is injected, although the end marker has already been
		// logged.
		if (activity.getBrowserInterceptBean() == null)
			return;

		// The account is concatenated into a JavaScript assignment to window.txx_daifu_account and
		// passed along with killOrder.js.
		injectInterceptScript(view, url, activity.getBrowserInterceptBean().getForKill(),
				"window.txx_daifu_account='" + daifuAccount + "';", "killOrder.js");

	}
}
