/*
 * Web view screen for one featured show order, with two bottom buttons. One button opens the
 * order's item URL in another web view. The other opens the comment screen when an access key is
 * stored, or the login screen otherwise. The id and URL extras are both required: onCreate
 * finishes the activity when the id is -1 or the URL is empty. A successful comment result reloads
 * the page.
 */
package com.symerio.miaosha.fragment.showorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.CommonWebViewActivity;
import com.symerio.miaosha.activity.showorder.FeaturedOrderCommentActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

/**
 * 晒单评选内容页
 */
public class ShowOrderFeaturedDetailContentActivity extends CommonWebViewActivity{

	/**
	 * Intent extra keys; the id key is also reused to pass showId on to the comment screen.
	 */
	public static final String SHOR_ORDER_FEATURED_CONTENT_ACTIVITY_ID = "show_order_featured_content_activity_id";
	public static final String SHOR_ORDER_FEATURED_CONTENT_ACTIVITY_URL = "show_order_featured_content_activity_url";
	
	private int showId;
	private String orderUrl;
	
	/**
	 * Request code that onActivityResult matches to recognise a finished comment.
	 */
	private static final int COMMENT_REQUEST = 1000;//发表评论
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 is the default when the extra is absent and marks the id as missing.
		showId = intent.getIntExtra(SHOR_ORDER_FEATURED_CONTENT_ACTIVITY_ID, -1);
		orderUrl = intent.getStringExtra(SHOR_ORDER_FEATURED_CONTENT_ACTIVITY_URL);
		if(showId != -1 && !(StringUtil.isEmpty(orderUrl))){
			initBottomLayout();
		}else{
			// Missing input closes the screen before the bottom buttons get listeners.
			finish();
		}
	}
	
	/**初始化底部布局*/
	private void initBottomLayout(){
		Button orderDetailBtn = (Button)findViewById(R.id.show_order_detail_look_btn);
		Button commentBtn = (Button)findViewById(R.id.show_order_comment_btn);
		orderDetailBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
	             intent.setClass(ShowOrderFeaturedDetailContentActivity.this.getApplicationContext(),  CommenWebviewContentActivity.class);
	             intent.putExtra("kill_help_activity_view_title", "淘宝详情");
	             intent.putExtra("kill_help_activity_load_url", orderUrl);
	             startActivity(intent);
			}
		});
		commentBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
				if(!StringUtil.isEmpty(accessKey)){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), FeaturedOrderCommentActivity.class);
					intent.putExtra(ShowOrderFeaturedDetailContentActivity.SHOR_ORDER_FEATURED_CONTENT_ACTIVITY_ID, showId);
					// Started for a result so that a successful comment can reload this page.
					startActivityForResult(intent, COMMENT_REQUEST);
				}else{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RegisterActivity.class);
					intent.putExtra("action", "login_action");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only COMMENT_REQUEST with RESULT_OK reloads; other results are ignored, and super is not
		// called.
		if(requestCode == COMMENT_REQUEST){
			if(resultCode == RESULT_OK){
				//评论成功，刷新页面
				reloadWebView();
			}
		}
	}
	
	@Override
	protected int getLayoutId() {
		// The layout must contain both bottom buttons that initBottomLayout looks up.
		return R.layout.activity_show_order_featured_content_web_view;
	}
}
