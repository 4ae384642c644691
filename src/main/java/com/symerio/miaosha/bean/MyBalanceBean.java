package com.symerio.miaosha.bean;

/**
 * The user's balance ("/mine/balance/basic").
 */
public class MyBalanceBean {
    private float balance;

    public float getBalance() {
        return balance;
    }
}
