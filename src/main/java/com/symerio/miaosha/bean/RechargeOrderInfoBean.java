package com.symerio.miaosha.bean;

/**
 * A recharge order ("/mine/balance/deposit"): params is the Alipay order string; the rest are the
 * WeChat PayReq fields and the trade number checked afterwards.
 */
public class RechargeOrderInfoBean {
    private String params;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String packagevalue;
    private String noncestr;
    private long timestamp;
    private String sign;
    private String outTradeNo;

    public String getParams() {
        return params;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackagevalue() {
        return packagevalue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
