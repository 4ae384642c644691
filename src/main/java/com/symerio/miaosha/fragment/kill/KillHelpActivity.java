/*
 * Shows a help web page inside this screen: the page address and the screen title arrive as Intent
 * extras under the two key constants, and the two rule/FAQ URL constants are values a caller can
 * pass as the address. A WebView loads the page, a WebChromeClient copies load progress into a
 * ProgressBar, and a WebViewClient shows the bar when a page starts and hides it when it finishes.
 */
package com.symerio.miaosha.fragment.kill;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;

public class KillHelpActivity extends TopBarBaseActivity{
	// 秒杀规则地址
	public static final String KILL_HELP_ACTIVITY_KILL_RULE_URL = "http://api.flashsale.example/static/page/seckill/reference.android.htm";
	
	// 常见问题解答地址
	public static final String KILL_HELP_ACTIVITY_KILL_QUESTION_URL = "http://api.flashsale.example/static/page/QA.html";
	
	// 加载地址
	public static final String KILL_HELP_ACTIVITY_LOAD_URL = "kill_help_activity_load_url";
	
	// 标题
	public static final String KILL_HELP_ACTIVITY_VIEW_TITLE = "kill_help_activity_view_title";
	
	/**
	 * Title taken from the launching Intent; it is assigned before super.onCreate, so getViewTitle
	 * returns it from the very start instead of null.
	 */
	private String viewTitle;
	
	
	private WebView webview;
	private ProgressBar loadProgress;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_kill_help_webview;
	}

	@Override
	protected String getViewTitle() {
		return this.viewTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent == null)  {
			finish();
			return;
		}
		// The extras are read before super.onCreate because getViewTitle depends on viewTitle
		// being filled in.
		String loadUrl = intent.getStringExtra(KILL_HELP_ACTIVITY_LOAD_URL);
		this.viewTitle = intent.getStringExtra(KILL_HELP_ACTIVITY_VIEW_TITLE);
		super.onCreate(savedInstanceState);
		
		loadProgress = (ProgressBar) findViewById(R.id.webview_load_progress);
		webview = (WebView) findViewById(R.id.webview);
		// 设置Web视图  
		webview.setWebViewClient(new WebClientImpl());
		webview.setWebChromeClient(new WebChromeClientImpl());
		// The clients are attached before loadUrl so the first page's start, progress and finish
		// events already reach the progress bar.
		webview.loadUrl(loadUrl);
	}
	
	private class WebChromeClientImpl extends WebChromeClient {  
        @Override  
        public void onProgressChanged(WebView view, int progress) {  
        	// WebView reports progress on a 0–100 scale, e.g. 45 while loading and 100 when done.
        	loadProgress.setProgress(progress);  
        }  
    }  
	
	private class WebClientImpl extends WebViewClient {  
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
            // Returning false lets the WebView follow every link itself, so navigation stays
            // inside this screen rather than opening another app.
            return false;  
        }  
    }  
}
