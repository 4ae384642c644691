package com.symerio.miaosha.sina;

import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiBoShareBase {
    /**
     * This is a placeholder value and must be replaced with the real app key.
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    public static IWeiboShareAPI getIWSAPI(Context context) {
        return WeiboShareSDK.createWeiboAPI(context, APP_KEY);
    }
}
