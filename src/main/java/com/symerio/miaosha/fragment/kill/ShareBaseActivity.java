/*
 * Gives share-capable activities a share button, a share dialog built on first use, and the
 * routing of the dialog's choices. onCreate builds the ShareUtil and then wires either the
 * subclass's button from getShareBtn or the layout's imageView_right to open the dialog. The
 * dialog calls back shareDialogClick with a target. That method checks that the matching client
 * app is installed and, for Weibo, that a saved token is still valid, before passing the
 * subclass's getShareBean(shareTo) to ShareUtil. Activity results and new intents are forwarded to
 * the SDK handlers that ShareUtil holds, so share and login replies reach them.
 */
package com.symerio.miaosha.fragment.kill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.sina.AccessTokenKeeper;
import com.symerio.miaosha.util.AppInstallUtil;
import com.symerio.miaosha.util.share.ShareBean;
import com.symerio.miaosha.util.share.ShareDialog;
import com.symerio.miaosha.util.share.ShareUtil;

/** 统一处理分享窗口事件 */
public abstract class ShareBaseActivity extends TopBarBaseActivity implements
		ShareDialog.ShareDialogDelegate,
		ShareUtil.WeiBoAuthorCompleteDelegate {
	/* 分享工具类 */
	private ShareUtil shareUtil;
	/* 分享弹出窗口 */
	private ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ShareUtil must exist before the button is wired, because clicks end in shareDialogClick,
		// which uses it.
		shareUtil = new ShareUtil(this);

		this.initShareBtn();
	}

	/* 进行初始化分享按钮事件. 子类可自定义自己的分享按钮 */
	protected View getShareBtn() {
		return null;
	}

	private void initShareBtn() {
		// getShareBtn is called twice here, so an override should return the same view each time.
		// Without an override, the layout must contain an ImageButton with id imageView_right.
		if (getShareBtn() == null) {
			ImageButton shareImageView = (ImageButton) this
					.findViewById(R.id.imageView_right);
			shareImageView.setImageResource(R.drawable.share_indicator_icon);
			shareImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addShareClick();
				}
			});
		} else {
			getShareBtn().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addShareClick();
				}
			});
		}
	}

	/* 当点击了分享的时候，弹出分享选择窗口，进行分享 */
	private void addShareClick() {
		// The dialog is built on the first click and reused after that.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, this);
		}
		
		shareDialog.show();
	}

	/**
	 * Subclasses supply the content for the chosen share target.
	 */
	public abstract ShareBean getShareBean(int shareTo);

	/* 回调新浪微博分享的回调方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each result goes to both handlers; a handler is skipped while ShareUtil has not created
		// it.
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
			// For each missing client app the method shows a toast and returns, so nothing is
			// shared.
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
			// Without a valid saved token, authorization starts and this call shares nothing.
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

		// Hands the intent to the Weibo API, with ShareUtil as the response handler.
		if (shareUtil != null && shareUtil.getIWSAPI() != null) {
			shareUtil.getIWSAPI().handleWeiboResponse(intent, shareUtil);
		}
	}
}
