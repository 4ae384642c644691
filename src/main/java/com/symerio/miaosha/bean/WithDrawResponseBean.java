package com.symerio.miaosha.bean;

/**
 * Reply to a withdraw request ("/mine/balance/withdraw").
 */
public class WithDrawResponseBean {
    private String resultMessage;

    public String getResultMessage() {
        return resultMessage;
    }
}
