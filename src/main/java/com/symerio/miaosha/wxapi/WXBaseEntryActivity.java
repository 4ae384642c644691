package com.symerio.miaosha.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Base of the screens WeChat calls back into (they must live in the package wxapi). The intent that started or
 * reached the screen is handed to the WeChat API, which calls onReq or onResp.
 */
public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * This is a placeholder value and must be replaced with the real app id.
     */
    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

    public static IWXAPI getIWXAPI(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIWXAPI(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getIWXAPI(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
