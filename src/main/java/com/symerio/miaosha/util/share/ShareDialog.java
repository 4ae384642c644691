/*
 * Shows a share-target picker whose window size, layout and buttons depend on the purpose the
 * ShareDialogDelegate reports. The constructor sizes the window from the screen, and onCreate
 * inflates the matching layout and routes clicks to this dialog. onClick maps the tapped view to a
 * SHARE_TO_* value, hands it to the delegate, then dismisses. getShareFor is read separately in
 * the constructor and in onCreate, so it must return the same value both times or the window size
 * and content disagree.
 */
package com.symerio.miaosha.util.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerio.miaosha.R;

public class ShareDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Target codes sent to the delegate; ShareUtil.shareContent dispatches on these same values.
	 */
	public static final int SHARE_TO_QQ_FRIEND = 0;
	public static final int SHARE_TO_QQ_CIRCLE = 1;
	public static final int SHARE_TO_WX_CIRCLE = 2;
	public static final int SHARE_TO_WX_FRIEND = 3;
	public static final int SHARE_TO_SINA_WEIBO = 4;
	
	/**
	 * Purpose codes returned by getShareFor; they choose window size and layout.
	 */
	public static final int SHARE_FOR_COMMON = 0;
	public static final int SHARE_FOR_INVITE_FRIEND = 1;
	public static final int SHARE_FOR_SEND_RED_PACKETS = 2;
	
	private ShareDialogDelegate shareDialogDel;

	/**
	 * The delegate must be non-null, since it is queried here before any view exists.
	 */
	public ShareDialog(Context context, ShareDialogDelegate shareDialogDel) {
		super(context, R.style.DialogTheme);
		this.shareDialogDel = shareDialogDel;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = 0;
		int screenHeight = 0;
		// getWidth/getHeight are used below API 13, which has no getSize, and getSize from it on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		}else{
			Point outSize = new Point();
			wm.getDefaultDisplay().getSize(outSize);
			screenWidth = outSize.x;
			screenHeight = outSize.y;
		}	
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
       	wlp.copyFrom(getWindow().getAttributes());
		// Common and invite modes get full width, a quarter of the screen height, docked at the
		// bottom; a 1080x1920 screen gives a 1080x480 window.
		if(shareDialogDel.getShareFor() == SHARE_FOR_COMMON || shareDialogDel.getShareFor() == SHARE_FOR_INVITE_FRIEND){
	       	wlp.width = screenWidth;
	       	wlp.height = screenHeight / 4;
	       	wlp.gravity = Gravity.BOTTOM;
	       	getWindow().setAttributes(wlp); 
		}else if(shareDialogDel.getShareFor() == SHARE_FOR_SEND_RED_PACKETS){
	       	wlp.width = screenWidth;
	       	wlp.height = screenHeight;
	       	wlp.gravity = Gravity.FILL;
	       	getWindow().setAttributes(wlp); 
		}
       	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A purpose outside the three constants sets no content view, so the dialog opens empty.
		if(shareDialogDel.getShareFor() == SHARE_FOR_COMMON || shareDialogDel.getShareFor() == SHARE_FOR_INVITE_FRIEND){
			setContentView(R.layout.share_dialog_layout);
			
			LinearLayout shareToQQFriend = (LinearLayout)findViewById(R.id.share_to_qq_friend);
			LinearLayout shareToQQCircle = (LinearLayout)findViewById(R.id.share_to_qq_circle);
			LinearLayout shareToWXCircle = (LinearLayout)findViewById(R.id.share_to_wx_circle);
			LinearLayout shareToWXFriend = (LinearLayout)findViewById(R.id.share_to_wx_friend);
			LinearLayout shareToSinaWeiBo = (LinearLayout)findViewById(R.id.share_to_sina_weibo);
			Button cancelBtn = (Button)findViewById(R.id.share_cancel_btn);
			
			shareToQQFriend.setOnClickListener(this);
			shareToQQCircle.setOnClickListener(this);
			shareToWXFriend.setOnClickListener(this);
			shareToWXCircle.setOnClickListener(this);
			shareToSinaWeiBo.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}else if(shareDialogDel.getShareFor() == SHARE_FOR_SEND_RED_PACKETS){
			setContentView(R.layout.share_dialog_for_redpackets_layout);
			// Keeps the count label so updateShareRedpacketsNumberText can fill it after creation.
			setShareRedpacketsNumberText((TextView)findViewById(R.id.share_redpackets_number_text));
			
			// Only the two WeChat targets exist in this layout, so onClick can report only those
			// two in this mode.
			LinearLayout shareToWXCircle = (LinearLayout)findViewById(R.id.share_to_wx_circle);
			LinearLayout shareToWXFriend = (LinearLayout)findViewById(R.id.share_to_wx_friend);
			
			shareToWXFriend.setOnClickListener(this);
			shareToWXCircle.setOnClickListener(this);
		}
	}
	
	private TextView shareRedpacketsNumberText;
	
	public void setShareRedpacketsNumberText(TextView shareRedpacketsNumberText) {
		this.shareRedpacketsNumberText = shareRedpacketsNumberText;
	}

	/**
	 * Does nothing before onCreate has run in red-packet mode, because the label stays null until
	 * then and in the other modes.
	 */
	public void updateShareRedpacketsNumberText(int redNumber){
		if(shareRedpacketsNumberText != null){
			shareRedpacketsNumberText.setText("恭喜您获得"+redNumber+"个红包可以分享");
		}
	}

	@Override
	public void onClick(View v) {
		// The cancel button has no case, so tapping it only dismisses without calling the
		// delegate.
		switch (v.getId()) {
			case R.id.share_to_qq_friend:
				shareDialogDel.shareDialogClick(SHARE_TO_QQ_FRIEND);
				break;
			case R.id.share_to_qq_circle:
				shareDialogDel.shareDialogClick(SHARE_TO_QQ_CIRCLE);
				break;
			case R.id.share_to_wx_circle:
				shareDialogDel.shareDialogClick(SHARE_TO_WX_CIRCLE);
				break;
			case R.id.share_to_wx_friend:
				shareDialogDel.shareDialogClick(SHARE_TO_WX_FRIEND);
				break;
			case R.id.share_to_sina_weibo:
				shareDialogDel.shareDialogClick(SHARE_TO_SINA_WEIBO);
				break;
		}
		// Runs after every click, so a chosen target is reported first and the dialog then closes.
		dismiss();
	}
	
	/**
	 * Implemented by the screen that opens the dialog: it supplies the purpose and receives the
	 * chosen target code.
	 */
	public interface ShareDialogDelegate{

		void shareDialogClick(int shareType);
		
		int getShareFor();
		
	}

}
