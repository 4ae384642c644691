/*
 * Sends share content to QQ, Qzone, WeChat and Sina Weibo on behalf of one Activity, and runs the
 * Weibo SSO login. shareContent routes a ShareBean by its share type. QQ and Qzone calls go
 * straight to the Tencent SDK. WeChat and Weibo first load a thumbnail in an AsyncTask and send
 * from onPostExecute on the main thread. The static generate* factories build the ShareBean for
 * each kind of share. After a valid Weibo login the token is stored and the Activity, which must
 * implement WeiBoAuthorCompleteDelegate, is told to share to Weibo.
 */
package com.symerio.miaosha.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.sina.AccessTokenKeeper;
import com.symerio.miaosha.sina.WeiBoShareBase;
import com.symerio.miaosha.tencent.TencentListener;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.wxapi.WXBaseEntryActivity;

import java.util.ArrayList;

public class ShareUtil implements WeiboAuthListener,IWeiboHandler.Response {
	
	/**
	 * Created once per ShareUtil for the given activity; getTencent returns this same instance.
	 */
	private Tencent tencent;

	/**
	 * Receives results of both QQ and Qzone share calls.
	 */
	private TencentListener tencentListener;
	
	private Activity activity;
	
	public Tencent getTencent() {
		return tencent;
	}

	public ShareUtil(Activity activity){
		this.activity = activity;
		//QQ分享
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",activity);
		tencentListener = new TencentListener(activity);
		
		//微博
		mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(activity,mAuthInfo);
		// The activity must implement WeiBoAuthorCompleteDelegate; otherwise this cast throws
		// ClassCastException and construction fails.
		weiBoAuthorDelegate = (WeiBoAuthorCompleteDelegate) activity;
		
		// Used by ShareToWeiBoTask to send the finished Weibo message.
		IWSAPI = WeiBoShareBase.getIWSAPI(activity);
	}

	@SuppressWarnings("deprecation")
	public void shareContent(ShareBean shareBean){
		// Both WeChat targets share one path, and the task later picks the scene from this same
		// share type. An unrecognised type shares nothing.
		int shareType = shareBean.getShareType();
		if(shareType == ShareDialog.SHARE_TO_QQ_FRIEND){
			shareToQQ(shareBean);
		}else if(shareType == ShareDialog.SHARE_TO_QQ_CIRCLE){
			shareToQzone(shareBean);
		}else if(shareType == ShareDialog.SHARE_TO_WX_FRIEND){
			shareToWX(shareBean);
		}else if(shareType == ShareDialog.SHARE_TO_WX_CIRCLE){
			shareToWX(shareBean);
		}else if(shareType == ShareDialog.SHARE_TO_SINA_WEIBO){
			shareToWeiBo(shareBean);
		}
	}
	
	private void	shareToQQ(ShareBean shareBean) {
		Bundle params = new Bundle();
		// The request type differs from shareToQzone's, and this path passes the image as a single
		// URL string.
		params.putInt("req_type", 1);
		params.putString("targetUrl", shareBean.getTargetUrl());
		params.putString("title", shareBean.getTitle());
		params.putString("summary", shareBean.getDescription());
		params.putString("imageUrl", shareBean.getShareImg());
		params.putString("appName", "淘小仙");
		tencent.shareToQQ(activity, params, tencentListener);
	}
	
	private void shareToQzone(ShareBean shareBean) {
		Bundle params = new Bundle();
		params.putInt("req_type", 0);
		params.putString("targetUrl", shareBean.getTargetUrl());
		params.putString("title", shareBean.getTitle());
		params.putString("summary", shareBean.getDescription());
		ArrayList<String> shareImgs = new ArrayList<String>();
		shareImgs.add(shareBean.getShareImg());
		// Qzone takes image URLs as a string list, here holding only the bean's one image.
		params.putStringArrayList("imageUrl", shareImgs);
		params.putString("appName", "淘小仙");
		tencent.shareToQzone(activity, params, tencentListener);
	}

	private void shareToWX(ShareBean shareBean) {
		// A new task is created per call because an AsyncTask instance can execute only once.
		new ShareToWeXinTask().execute(shareBean);
	}
	
	/**
	 * Tags the WeChat request with "webpage" followed by the current milliseconds; a null type
	 * yields the digits alone.
	 */
	private String buildTransaction(final String type) { 
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	} 
	
	private class ShareToWeXinTask extends AsyncTask<ShareBean, Integer, Bitmap>{
		
		private ShareBean shareBean;

		@Override
		protected Bitmap doInBackground(ShareBean... params) {
			// Saved because onPostExecute receives only the bitmap, not the bean.
			shareBean = params[0];
			// Blocking load of the share image scaled to 100x100, run off the main thread.
			return ImgLoadUtil.loadImageSync(params[0].getShareImg(), 100, 100);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			int shareType = shareBean.getShareType();
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareBean.getTargetUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareBean.getTitle();
			msg.description = shareBean.getDescription();
			msg.thumbData = WXBitmapConvertToByteUtil.bmpToByteArray(result, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Session targets a single chat and Timeline the friends feed. Any other type returns
            // without sending, after the image has already been loaded.
            if(shareType == ShareDialog.SHARE_TO_WX_FRIEND){
            	req.scene = SendMessageToWX.Req.WXSceneSession;
            }else if(shareType == ShareDialog.SHARE_TO_WX_CIRCLE){
            	req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else{
            	return;
            }
            // Sends through the WeChat API object that WXBaseEntryActivity provides for this
            // activity.
            WXBaseEntryActivity.getIWXAPI(activity).sendReq(req);
		}
	}
	
	/**
	 * 微博
	 * @param shareBean
	 */
	private void shareToWeiBo(ShareBean shareBean) {
		new ShareToWeiBoTask().execute(shareBean);
	}
	
	private class ShareToWeiBoTask extends AsyncTask<ShareBean, Integer, Bitmap>{

		@Override
		protected Bitmap doInBackground(ShareBean... params) {
			// Only the image comes from the bean; the Weibo post text below is fixed and ignores
			// the bean's title, description and link.
			return ImgLoadUtil.loadImageSync(params[0].getShareImg(), 100, 100);
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap result) {

			ImageObject imageObject = new ImageObject();
            // A fresh GUID identifies the image object within this message.
            imageObject.identify = Utility.generateGUID();
            imageObject.imageData = WXBitmapConvertToByteUtil.bmpToByteArray(result, false);
            TextObject textObject = new TextObject(); 
            textObject.text = "淘小仙，做有情怀的网购返利神器！想买东西不花钱？想看最真实的网友晒单？每天定期秒杀0元购！还在等什么，快来淘小仙试一试吧！http://a.app.qq.com/o/simple.jsp?pkgname=com.symerio.miaosha#rd";
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.imageObject = imageObject;   
            weiboMessage.textObject = textObject;      
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction id is the current time in milliseconds.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            IWSAPI.sendRequest(activity, request); 
		}
	}
	
	/**
	 * An empty image falls back to the generic bean. For example,
	 * generateKillShareBean(SHARE_TO_QQ_FRIEND, "x", "") drops "x" and returns
	 * generateOtherShareBean's title, text and image.
	 */
	public static ShareBean generateKillShareBean(int shareType,String shareContent,String shareImg){
		if(StringUtil.isEmpty(shareImg)){
			return generateOtherShareBean(shareType);
		}
		String shareTitle = "淘小仙超值秒杀进行中，快来抢呀！";
		return new ShareBean(shareType, "http://a.app.qq.com/o/simple.jsp?pkgname=com.symerio.miaosha#rd", shareTitle, shareContent, shareImg);
	}
	
	/**
	 * Same empty-image fallback as the kill bean; only the title differs.
	 */
	public static ShareBean generateWorthBuyShareBean(int shareType,String shareContent,String shareImg){
		if(StringUtil.isEmpty(shareImg)){
			return generateOtherShareBean(shareType);
		}
		String shareTitle = "淘小仙超级返利商品来袭！还在等什么！";
		return new ShareBean(shareType, "http://a.app.qq.com/o/simple.jsp?pkgname=com.symerio.miaosha#rd", shareTitle, shareContent, shareImg);
	}
	
	public static ShareBean generateOtherShareBean(int shareType){
		String shareTitle = "淘小仙，做有情怀的网购返利神器！";
		String shareContent = "想买东西不花钱？想看最真实的网友晒单？每天定期秒杀0元购！还在等什么，快来淘小仙试一试吧！";
		String shareImg = "http://static.share-assets.example/static/icon.png";
		return new ShareBean(shareType, "http://a.app.qq.com/o/simple.jsp?pkgname=com.symerio.miaosha#rd", shareTitle, shareContent, shareImg);
	}
	
	/**
	 * The link is the caller's invite URL instead of the fixed app link the kill, worth-buy and
	 * generic beans use.
	 */
	public static ShareBean generateInviteFriendShareBean(int shareType,String inviteUrl){
		String shareTitle = "我送大家购物券啦!";
		String shareContent = "现在注册淘小仙,我们都能获得5元购物券哦!买东西可以抵现金不要钱!";
		String shareImg = "http://static.share-assets.example/static/invite_friend.jpg";
		return new ShareBean(shareType,inviteUrl, shareTitle, shareContent, shareImg);
	}
	
	/**
	 * Like the invite bean, the link comes from the caller, and the text and image are fixed.
	 */
	public static ShareBean generateSendRedPacketsShareBean(int shareType,String sendRedPacketsUrl){
		String shareTitle = "秒杀秒到手软!淘小仙给您购物红包啦!快来抢!";
		String shareContent = "红包在手,要啥啥有!劲享淘小仙0元购!";
		String shareImg = "http://static.share-assets.example/static/red_packets.jpg";
		return new ShareBean(shareType,sendRedPacketsUrl, shareTitle, shareContent, shareImg);
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * 新浪WeiBo授权
	 */
    private AuthInfo mAuthInfo;
    
    /**
     * Runs the login that weiboAuthorizeClient starts, reporting to this object as the listener.
     */
    private SsoHandler mSsoHandler;
    
    private WeiBoAuthorCompleteDelegate weiBoAuthorDelegate;
    
    private IWeiboShareAPI IWSAPI;
    
    /**
     * Starts client SSO; the outcome arrives at onComplete, onCancel or onWeiboException below.
     */
    public void weiboAuthorizeClient() {
        mSsoHandler.authorizeClientSso(this);       
    }
    
    public IWeiboShareAPI getIWSAPI() {
		return IWSAPI;
	}
    
    public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * Implemented by the activity; after a successful login it receives SHARE_TO_SINA_WEIBO.
	 */
	public static interface WeiBoAuthorCompleteDelegate{
    	void shareDialogClick(int type);	
    }
    
    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        // Only a valid session is saved and reported to the delegate; an invalid one leaves both
        // untouched.
        if (mAccessToken.isSessionValid()) {
            // 保存 Token
            AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
            if(weiBoAuthorDelegate != null){
            	weiBoAuthorDelegate.shareDialogClick(ShareDialog.SHARE_TO_SINA_WEIBO);
            }
        } else {
            String code = values.getString("code");
            String message = "授权失败";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWeiboException(WeiboException e) {
        
    }
    
    @Override
	public void onResponse(BaseResponse baseResp) {
	}


}
