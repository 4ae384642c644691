package com.symerio.miaosha.bean.base;

/**
 * The body of a 4xx/5xx reply, e.g. {"code":"40011","message":"..."}.
 */
public class CommonResponseErrorBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
