package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent. QQ itself is not rebuilt: shareToQQ and shareToQzone keep the
 * share parameters they were handed in lastShareParams (for tests; req_type 1 is QQ, 0 is Qzone) and QQ sends no
 * answer back, so onActivityResult handles nothing.
 */
public class Tencent {
    public static Bundle lastShareParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
