/*
 * WeChat channel. createPayOrderInfo posts the order through the base class with payway "wechat";
 * on success, startWxPay copies the order fields into a PayReq, saves the order's outTradeNo and
 * hands the request to the WeChat client. After the client reports back, the activity calls
 * startCheckPayResult, which posts that outTradeNo to "/wechat/query". The isShowResult flag set
 * by that call decides whether the query's outcome produces toasts and the success callback. The
 * query's start and end are always forwarded to the delegate.
 */
package com.symerio.miaosha.fragment.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.RechargeOrderInfoBean;
import com.symerio.miaosha.bean.WXCheckResultBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.wxapi.WXBaseEntryActivity;

import java.util.HashMap;

public class AccountWXRechargeWrap extends AccountRechargeWayWrap {
    /**
     * 微信api
     */
    private IWXAPI wxApi;
    /**
     * 微信充值回调
     */
    private AccountWXRechargeWrapDelegate wxRechargeWrapDelegate;
    /**
     * 订单号 用于 核实查询微信支付结果
     */
    private String outTradeNo;
    /**
     * 是否显示充值结果
     */
    private boolean isShowResult = false;

    public AccountWXRechargeWrap(AccountWXRechargeWrapDelegate delegate, Activity activity, Handler handler) {
        super(activity);
        wxRechargeWrapDelegate = delegate;
        // The IWXAPI comes from WXBaseEntryActivity for this activity and is used to send the
        // payment request.
        wxApi = WXBaseEntryActivity.getIWXAPI(activity);
    }

    public void createPayOrderInfo(String rechargeCount) {
        createPayOrderInfo(rechargeCount, RECHARGE_WAY_WX);
    }

    @Override
    public void createOrderInfoStart() {
        if (wxRechargeWrapDelegate != null) {
            wxRechargeWrapDelegate.createOrderInfoStart();
        }
    }

    @Override
    public void createOrderInfoSuccess(RechargeOrderInfoBean orderInfoBean) {
        startWxPay(orderInfoBean);
    }

    @Override
    public void createOrderInfoEnd() {
        if (wxRechargeWrapDelegate != null) {
            wxRechargeWrapDelegate.createOrderInfoEnd();
        }
    }

    private void startWxPay(RechargeOrderInfoBean orderInfoBean) {
        PayReq request = new PayReq();
        request.appId = orderInfoBean.getAppid();
        request.partnerId = orderInfoBean.getPartnerid();
        request.prepayId = orderInfoBean.getPrepayid();
        request.packageValue = orderInfoBean.getPackagevalue();
        request.nonceStr = orderInfoBean.getNoncestr();
        // PayReq takes the timestamp as a string, so the bean's value is converted with
        // String.valueOf.
        request.timeStamp = String.valueOf(orderInfoBean.getTimestamp());
        request.sign = orderInfoBean.getSign();
        // Saved before the request is sent so the later query can name this order; each new order
        // replaces it.
        outTradeNo = orderInfoBean.getOutTradeNo();
        wxApi.sendReq(request);
    }

    public void startCheckPayResult(boolean isShowResult) {
        this.isShowResult = isShowResult;
        // With no order number, because no order has succeeded since this wrap was built, nothing
        // is sent; the error toast appears only for a shown check.
        if (StringUtil.isEmpty(outTradeNo)) {
            if (isShowResult) {
                showWXResultCheckErrorMsg();
            }
        } else {
            HashMap<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("outTradeNo", outTradeNo);
            Gson gson = new Gson();
            String postJson = gson.toJson(jsonMap, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            CommonRequestWrap wxResultCheckRequest = new CommonRequestWrap(context, "/wechat/query", null, true, new WXResultCheckRequestWrapDelegate());
            wxResultCheckRequest.postRequest(postJson);
        }
    }

    private class WXResultCheckRequestWrapDelegate extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            if (isShowResult) {
                WXCheckResultBean wxResult = (WXCheckResultBean) responseBody.getResponseObject();
                if (wxResult != null) {
                    // The trade state is compared to "SUCCESS" ignoring case. Any other state
                    // shows the server's description text as a toast.
                    if ("SUCCESS".equalsIgnoreCase(wxResult.getTradeState())) {
                        if (wxRechargeWrapDelegate != null) {
                            wxRechargeWrapDelegate.wxResultCheckSuccess();
                        }
                    } else {
                        Toast.makeText(context, wxResult.getTradeDescription(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showWXResultCheckErrorMsg();
                }
            }
        }

        @Override
        public void requestServerNetWorkError() {
            if (isShowResult) {
                showWXResultCheckErrorMsg();
            }
        }

        @Override
        public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
            if (isShowResult) {
                showWXResultCheckErrorMsg();
            }
        }

        @Override
        public void requestServerResponseError(Context cxt) {
            if (isShowResult) {
                showWXResultCheckErrorMsg();
            }
        }

        @Override
        public void requestServerStart(ProgressDialog progressDialog) {
            if (wxRechargeWrapDelegate != null) {
                wxRechargeWrapDelegate.wxResultCheckStart();
            }
        }

        @Override
        public void requestServerEnd(ProgressDialog progressDialog) {
            if (wxRechargeWrapDelegate != null) {
                wxRechargeWrapDelegate.wxResultCheckEnd();
            }
        }
    }

    private void showWXResultCheckErrorMsg() {
        Toast.makeText(context, "微信充值校验失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Callbacks the activity implements. createOrderInfoStart and createOrderInfoEnd bracket the
     * order request, and wxResultCheckStart and wxResultCheckEnd bracket the query.
     * wxResultCheckSuccess fires only for a shown check whose trade state is SUCCESS.
     */
    public interface AccountWXRechargeWrapDelegate {
        void createOrderInfoStart();

        void createOrderInfoEnd();

        void wxResultCheckStart();

        void wxResultCheckSuccess();

        void wxResultCheckEnd();
    }
}
