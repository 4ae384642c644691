/*
 * An activity with two buttons. Each button finishes with RESULT_OK and a boolean under
 * TxxWebViewActivity.IS_NEED_CASH_BACK: true for the ok button and false for cancel.
 */
package com.symerio.miaosha.fragment.worthbuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;

/**
 * 未登录用户付款后弹出：登录后才能获得返现。结果以RESULT_OK返回，is_need_cash_back表示是否去登录
 */
public class CashBackLoginDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_back_login_dialog);

        findViewById(R.id.cash_back_login_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
        findViewById(R.id.cash_back_login_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    private void finishWithResult(boolean isNeedCashBack) {
        Intent data = new Intent();
        data.putExtra(TxxWebViewActivity.IS_NEED_CASH_BACK, isNeedCashBack);
        // RESULT_OK is sent for both choices, so the caller tells them apart by the boolean and
        // not by the result code. Leaving with the back key sets no result, so the caller then
        // sees RESULT_CANCELED.
        setResult(RESULT_OK, data);
        finish();
    }
}
