package com.symerio.miaosha.bean.login;

/**
 * The anti-abuse token that must accompany an SMS code request ("/phone/token").
 */
public class SendSmsTokenBean {
    private String token;

    public String getToken() {
        return token;
    }
}
