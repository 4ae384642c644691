package com.symerio.miaosha.bean.login;

/**
 * The user's keys after login ("/user/phone/bind").
 */
public class BindUserBean {
    private String accessKey;
    private String secretKey;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
