/*
 * Configures the WebView when it is constructed: JavaScript on, caching and web storage off,
 * cookies accepted. It also normalises any URL passed to loadUrl.
 */
package com.symerio.miaosha.activity.webview.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.symerio.miaosha.util.StringUtil;

public class TxxWebView extends WebView {

	public TxxWebView(Context context) {
		this(context, null);
	}

	public TxxWebView(Context context, AttributeSet attr) {
		this(context, attr, android.R.attr.webViewStyle);
	}

	public TxxWebView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		loadSettings();
	}

	public static String checkUrl(String url) {
		if (url != null && url.length() > 0 && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("javascript:")) {
			return "http://" + url;
		}
		return url;
	}

	public void loadSettings() {
		WebSettings settings = getSettings();

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Together with LOAD_NO_CACHE, these settings keep pages from using DOM storage, databases
		// or the app cache.
		settings.setDomStorageEnabled(false);
		settings.setDatabaseEnabled(false);
		settings.setAppCacheEnabled(false);

		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setMinimumFontSize(1);
		settings.setMinimumLogicalFontSize(1);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		setLongClickable(true);
	}

	@Override
	public void loadUrl(String url) {
		url = checkUrl(url);
		super.loadUrl(url);
	}

	public boolean isSameUrl(String url) {
		// The comparison ignores case, and null or empty input returns false before getUrl is
		// read.
		return !StringUtil.isEmpty(url) && url.equalsIgnoreCase(getUrl());
	}

	/**
	 * Skips checkUrl, so a URL without a scheme is loaded exactly as given.
	 */
	public void loadRawUrl(String url) {
		super.loadUrl(url);
	}
}
