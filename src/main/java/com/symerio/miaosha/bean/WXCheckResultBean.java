package com.symerio.miaosha.bean;

/**
 * WeChat pay check ("/wechat/query"); tradeState "SUCCESS" means paid.
 */
public class WXCheckResultBean {
    private String tradeState;
    private String tradeDescription;

    public String getTradeState() {
        return tradeState;
    }

    public String getTradeDescription() {
        return tradeDescription;
    }
}
