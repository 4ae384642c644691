/*
 * Routes share choices the same way ShareBaseActivity does, but on the fragment-activity base and
 * with no share button of its own. Callers open the dialog through showShareDialog, passing a
 * number for the dialog's text. shareDialogClick checks for the client app and the Weibo token,
 * then hands the subclass's ShareBean to ShareUtil. Activity results and new intents go to the SDK
 * handlers held by ShareUtil.
 */
package com.symerio.miaosha.fragment.kill;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;
import com.symerio.miaosha.sina.AccessTokenKeeper;
import com.symerio.miaosha.util.AppInstallUtil;
import com.symerio.miaosha.util.share.ShareBean;
import com.symerio.miaosha.util.share.ShareDialog;
import com.symerio.miaosha.util.share.ShareUtil;

/** 统一处理分享窗口事件 */
public abstract class ShareBaseFragmentActivity extends TopBarBaseFragmentActivity implements
		ShareDialog.ShareDialogDelegate,
		ShareUtil.WeiBoAuthorCompleteDelegate {
	/* 分享工具类 */
	private ShareUtil shareUtil;
	/* 分享弹出窗口 */
	private ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ShareUtil is created here, so showShareDialog and shareDialogClick should only be used
		// after onCreate.
		shareUtil = new ShareUtil(this);
	}

	
	/* 弹出分享框*/
	public void showShareDialog(int redNumber){
		// The dialog is built on the first call and reused. Its number text is refreshed after
		// show on every call, so a reused dialog shows the latest number.
		if (shareDialog == null){
			shareDialog = new ShareDialog(this,this);
		}
		
		shareDialog.show();
		shareDialog.updateShareRedpacketsNumberText(redNumber);
	}
	
	public abstract ShareBean getShareBean(int shareTo);

	/* 回调新浪微博分享的回调方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to whichever SDK handlers ShareUtil has created.
		if (shareUtil != null) {
			if (shareUtil.getTencent() != null) {
				shareUtil.getTencent().onActivityResult(requestCode,
						resultCode, data);
			}
			if (shareUtil.getmSsoHandler() != null) {
				shareUtil.getmSsoHandler().authorizeCallBack(requestCode,
						resultCode, data);
			}
		}
	}

	/* 做出分享动作 */
	@Override
	public void shareDialogClick(int shareTo) {
		/* 请先安装QQ客户端 */
		if (shareTo == ShareDialog.SHARE_TO_QQ_CIRCLE || shareTo == ShareDialog.SHARE_TO_QQ_FRIEND) {
			// For each missing client app the method shows a toast and returns without sharing.
			if (!AppInstallUtil.isQQInstalled(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "请先安装QQ客户端",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (shareTo == ShareDialog.SHARE_TO_SINA_WEIBO) {
			if (!(AppInstallUtil.isWeiBoInstalled(getApplicationContext()))) {
				Toast.makeText(getApplicationContext(), "请先安装新浪微博客户端",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (shareTo == ShareDialog.SHARE_TO_WX_CIRCLE
				|| shareTo == ShareDialog.SHARE_TO_WX_FRIEND) {
			if (!AppInstallUtil.isWeiXinInstalled(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "请先安装微信客户端",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if (shareTo == ShareDialog.SHARE_TO_SINA_WEIBO) {
			Oauth2AccessToken mAccessToken = AccessTokenKeeper
					.readAccessToken(this);
			// An invalid Weibo token starts authorization, and this call shares nothing.
			if (!mAccessToken.isSessionValid()) {
				this.shareUtil.weiboAuthorizeClient();
				return;
			}
		}

		this.shareUtil.shareContent(getShareBean(shareTo));
	}

	/* 返回分享的来源。可重写该方法 */
	@Override
	public int getShareFor() {
		// The default source is 0; subclasses may override it.
		return 0;
	}

	/* 处理分享结果 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (shareUtil != null && shareUtil.getIWSAPI() != null) {
			shareUtil.getIWSAPI().handleWeiboResponse(intent, shareUtil);
		}
	}
}
