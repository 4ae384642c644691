/*
 * Relays page progress, title and icon events from the WebView to the hosting screen through
 * WebViewActivityInterface.
 */
package com.symerio.miaosha.activity.webview.component;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.symerio.miaosha.activity.webview.WebViewActivityInterface;

public class TxxWebChromeClient extends WebChromeClient {
	/**
	 * Must be non-null, because every forwarding callback dereferences it without a check.
	 */
	WebViewActivityInterface activity;
	public TxxWebChromeClient(WebViewActivityInterface activity){
		this.activity=activity;
	}
	@Override
	public void onProgressChanged(WebView view, int progress) {
	activity.onProgressChanged(view, progress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		activity.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		activity.onReceivedIcon(view, icon);
	}
	// console messages are swallowed
	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		// Returning true marks the message as handled, so the WebView does not log it itself.
		return true;
	}
}
