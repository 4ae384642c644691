package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. Weibo itself is not rebuilt: the share API
 * keeps the last request it was handed in lastRequest (for tests) and no Weibo response comes back.
 */
public class WeiboShareSDK {
    public static BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                lastRequest = request;
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }
        };
    }
}
