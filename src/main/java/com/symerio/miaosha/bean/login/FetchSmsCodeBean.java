package com.symerio.miaosha.bean.login;

/**
 * Reply to an SMS code request ("/phone/captcha"): whether the phone is new, else its nickname.
 */
public class FetchSmsCodeBean {
    private boolean isNew;
    private String nickName;

    public boolean isNew() {
        return isNew;
    }

    public String getNickName() {
        return nickName;
    }
}
