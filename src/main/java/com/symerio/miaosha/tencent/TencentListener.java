/*
 * Implements the Tencent IUiListener callbacks with empty bodies, so completion, cancel and error
 * results are ignored; it also stores a context and an app-id constant.
 */
package com.symerio.miaosha.tencent;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class TencentListener implements IUiListener {

    private Context context;
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    public TencentListener(Context context){
        this.context = context;
    }

    @Override
    public void onComplete(Object res) {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(UiError e) {
    }


}
