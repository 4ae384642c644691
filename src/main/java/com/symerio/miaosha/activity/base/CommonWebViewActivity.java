/*
 * Hosts a WebView that loads the address passed in the launching intent and shows a progress bar
 * while pages load. onCreate reads the address and title extras, turns on JavaScript, images, wide
 * viewport, minimum font sizes and cookies, then attaches two inner clients. WebC shows the bar
 * when a page starts and hides it when the page finishes, and WebCC feeds the load percentage into
 * it. Subclasses take their title from the intent and can call reloadWebView.
 */
package com.symerio.miaosha.activity.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.symerio.miaosha.R;

/**
 * 展示webview的基类
 *
 */
public abstract class CommonWebViewActivity extends TopBarBaseActivity {

	/**
	 * Extra keys read in onCreate; the last two constants are fixed help-page addresses.
	 */
	public static final String KILL_HELP_ACTIVITY_LOAD_URL = "kill_help_activity_load_url";
	public static final String KILL_HELP_ACTIVITY_VIEW_TITLE = "kill_help_activity_view_title";
	public static final String KILL_HELP_ACTIVITY_KILL_RULE_URL = "http://api.service.example/static/page/seckill/reference.android.htm";
	public static final String KILL_HELP_ACTIVITY_KILL_QUESTION_URL = "http://api.service.example/static/page/QA.html";

	private WebView webview;
	private ProgressBar loadProgress;
	protected String viewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			String loadUrl = intent.getStringExtra(KILL_HELP_ACTIVITY_LOAD_URL);
			// The title is read before super.onCreate so getViewTitle already has a value if the
			// base class asks for it during its own onCreate.
			viewTitle = intent.getStringExtra(KILL_HELP_ACTIVITY_VIEW_TITLE);
			super.onCreate(savedInstanceState);

			loadProgress = (ProgressBar) findViewById(R.id.webview_load_progress);

			webview = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setUseWideViewPort(true);
			// A minimum size of 1 lets page text render as small as the page declares.
			webSettings.setMinimumFontSize(1);
			webSettings.setMinimumLogicalFontSize(1);

			CookieManager.getInstance().setAcceptCookie(true);

			webview.setWebViewClient(new WebC());
			webview.setWebChromeClient(new WebCC());
			webview.loadUrl(loadUrl);
		}
	}

	@Override
	protected String getViewTitle() {
		return viewTitle;
	}

	private class WebC extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadProgress.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link navigation inside this WebView.
			return false;
		}
	}

	private class WebCC extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100, which matches the bar's default maximum.
			loadProgress.setProgress(newProgress);
		}
	}

	/**
	 * Valid only after onCreate has assigned webview.
	 */
	protected void reloadWebView() {
		webview.reload();
	}

}
