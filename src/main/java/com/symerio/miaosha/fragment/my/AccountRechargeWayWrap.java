/*
 * Base class for the recharge channels. createPayOrderInfo turns the amount text and a channel
 * name into a JSON body and posts it to "/mine/balance/deposit". The inner request delegate
 * forwards request start and end to the abstract hooks and hands a non-null RechargeOrderInfoBean
 * to createOrderInfoSuccess. Every failure, including a null order, becomes the same "支付订单创建失败"
 * toast. Subclasses supply the hooks and decide how to start payment from the order.
 */
package com.symerio.miaosha.fragment.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.RechargeOrderInfoBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;

import java.util.HashMap;

public abstract class AccountRechargeWayWrap {
    /**
     * 充值方式 支付宝
     */
    public static final String RECHARGE_WAY_ALI = "alipay";
    /**
     * 充值方式 微信
     */
    public static final String RECHARGE_WAY_WX = "wechat";

    /**
     * 上下文
     */
    protected Activity context;

    public AccountRechargeWayWrap(Activity activity) {
        context = activity;
    }

    /**
     * 提交订单
     */
    public void createPayOrderInfo(String rechargeCount, String rechargeType) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        // The amount is sent as an int, so "50" with "wechat" gives a body with amount 50 and
        // payway "wechat". parseInt throws NumberFormatException on non-numeric text, so callers
        // must validate the text first.
        jsonMap.put("amount", Integer.parseInt(rechargeCount));
        jsonMap.put("payway", rechargeType);
        Gson gson = new Gson();
        String postJson = gson.toJson(jsonMap, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // Each call builds a new request with its own delegate instance, so two calls share no
        // callback state.
        CommonRequestWrap payOrderRequest = new CommonRequestWrap(context, "/mine/balance/deposit", null, true, new CreatePayOrderInfoRequestWrapDelegate());
        payOrderRequest.postRequest(postJson);
    }

    private class CreatePayOrderInfoRequestWrapDelegate extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            // The response object is cast directly to RechargeOrderInfoBean; a null object is
            // treated as a failure.
            RechargeOrderInfoBean orderInfoBean = (RechargeOrderInfoBean) responseBody.getResponseObject();
            if (orderInfoBean != null) {
                createOrderInfoSuccess(orderInfoBean);
            } else {
                showCreateOrderInfoErrorMsg();
            }
        }

        @Override
        public void requestServerNetWorkError() {
            showCreateOrderInfoErrorMsg();
        }

        @Override
        public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
            showCreateOrderInfoErrorMsg();
        }

        @Override
        public void requestServerResponseError(Context cxt) {
            showCreateOrderInfoErrorMsg();
        }

        @Override
        public void requestServerStart(ProgressDialog progressDialog) {
            createOrderInfoStart();
        }

        @Override
        public void requestServerEnd(ProgressDialog progressDialog) {
            createOrderInfoEnd();
        }
    }

    private void showCreateOrderInfoErrorMsg() {
        Toast.makeText(context, "支付订单创建失败", Toast.LENGTH_SHORT).show();
    }

    public abstract void createOrderInfoStart();

    public abstract void createOrderInfoSuccess(RechargeOrderInfoBean orderInfoBean);

    public abstract void createOrderInfoEnd();
}
