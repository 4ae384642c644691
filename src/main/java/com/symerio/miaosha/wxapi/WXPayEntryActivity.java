package com.symerio.miaosha.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.symerio.miaosha.fragment.my.AccountRechargeActivity;

/**
 * WeChat pay's callback screen. It hands the pay result code (0 ok, -1 failed, -2 cancelled) to the recharge screen,
 * which is singleTask, so the result reaches its onNewIntent; then it closes.
 */
public class WXPayEntryActivity extends WXBaseEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(this, AccountRechargeActivity.class);
            intent.putExtra("wx_response", true);
            intent.putExtra("wx_response_code", resp.errCode);
            startActivity(intent);
        }
        finish();
    }
}
