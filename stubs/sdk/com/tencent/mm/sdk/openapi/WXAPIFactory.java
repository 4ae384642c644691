package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat itself is not rebuilt: the API keeps
 * the last request it was handed in lastReq (for tests). A PayReq is answered as WeChat answers it, by starting the
 * app's wxapi.WXPayEntryActivity with a pay response whose errCode is payErrCode: cancelled unless a test sets it.
 */
public class WXAPIFactory {
    public static BaseReq lastReq;
    public static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                if (req instanceof PayReq) {
                    Intent intent = new Intent();
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                    intent.putExtra(KEY_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                    intent.putExtra(KEY_ERR_CODE, payErrCode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.getIntExtra(KEY_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
