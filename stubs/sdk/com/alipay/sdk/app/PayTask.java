package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Alipay itself is not rebuilt: pay keeps the order string
 * it was handed in lastOrderInfo and answers with result, the string Alipay returns when the user cancels, unless a
 * test sets another answer.
 */
public class PayTask {
    public static final String RESULT_CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

    public static String result = RESULT_CANCELLED;
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        return result;
    }
}
