/*
 * Shows the invite-friend screen and shares an invite link read from the launching intent under
 * INVITE_FRIEND_URL. When that link is missing or empty the activity finishes at once. Otherwise
 * getShareBean passes the link, with the chosen share target, to ShareUtil, while
 * ShareBaseActivity supplies the sharing flow around it.
 */
package com.symerio.miaosha.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.fragment.kill.ShareBaseActivity;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.share.ShareBean;
import com.symerio.miaosha.util.share.ShareDialog;
import com.symerio.miaosha.util.share.ShareUtil;

public class InviteFriendActivity extends ShareBaseActivity {
	
	public static final String INVITE_FRIEND_URL="invite_friend_url";
	
	private String inviteUrl;
	
	private ImageView inviteFriendImg;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Intent intent=getIntent();
        if(intent!=null){
        	inviteUrl=intent.getStringExtra(INVITE_FRIEND_URL);
        }
        
        // finish() does not end onCreate early; the else branch keeps the view lookup from running
        // for a closing activity.
        if(StringUtil.isEmpty(inviteUrl)){
        	finish();
        }else{
        	inviteFriendImg=(ImageView)findViewById(R.id.invite_friend_img);
        	System.out.println("\r\n\r\n inviteUrl : "+inviteUrl);
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_invite_friend;
	}

	@Override
	protected String getViewTitle() {
		return "邀请好友";
	}

	@Override
	protected View getShareBtn() {
		return findViewById(R.id.invite_friend_btn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public ShareBean getShareBean(int shareTo) {
		// inviteUrl is non-empty here whenever the activity stayed open past onCreate.
		return ShareUtil.generateInviteFriendShareBean(shareTo,inviteUrl);
	}

	@Override
	public int getShareFor() {
		return ShareDialog.SHARE_FOR_INVITE_FRIEND;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	
}
