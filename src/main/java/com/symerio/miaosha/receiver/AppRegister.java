/*
 * On receiving its broadcast, registers the app id with the WeChat API object that
 * WXBaseEntryActivity.getIWXAPI returns for the given context.
 */
package com.symerio.miaosha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerio.miaosha.wxapi.WXBaseEntryActivity;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WXBaseEntryActivity.getIWXAPI(context).registerApp("WX_APP_ID_PLACEHOLDER");
    }
}
