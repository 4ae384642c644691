/*
 * A read-only row filled from JSON by field name. Only getFormatedCreateTime computes anything,
 * and it works from createTime.
 */
package com.symerio.miaosha.bean;

import com.symerio.miaosha.util.TimeUtil;

import java.util.Date;

/**
 * One row of the balance history ("/mine/balance/history").
 */
public class BalanceHistoryBean {
    private String action;//变动说明
    private Date createTime;
    private float balance;//变动后余额
    private float value;//变动金额,负数为支出

    public String getAction() {
        return action;
    }

    /**
     * Passes whole seconds as text, so 1234567 ms becomes "1234". A null createTime throws
     * NullPointerException here.
     */
    public String getFormatedCreateTime() {
        return TimeUtil.getStandardDate("" + createTime.getTime() / 1000);
    }

    public float getBalance() {
        return balance;
    }

    public float getValue() {
        return value;
    }
}
