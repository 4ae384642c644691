/*
 * Read-only profile data filled from the JSON reply by field name, since there are no setters.
 * Nothing here changes after parsing.
 */
package com.symerio.miaosha.bean;

/**
 * The user's profile ("/mine"), kept by UserInfoPreUtil.
 */
public class MineBean {
    private String avatar;
    private String nickname;
    private String phone;
    private String inviteFriendUrl;//邀请好友页面地址
    /**
     * Money amounts are floats, so a value like 0.1 is held only approximately.
     */
    private float balance;//余额
    private float totalCashBack;//累计返现

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getInviteFriendUrl() {
        return inviteFriendUrl;
    }

    public float getBalance() {
        return balance;
    }

    public float getTotalCashBack() {
        return totalCashBack;
    }
}
