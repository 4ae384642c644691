package com.symerio.miaosha.bean.showorders;

/**
 * Reply of the Upyun form upload; code "200" means stored.
 */
public class UploadFileToUpyunResponseBean {
    private String code;

    public String getCode() {
        return code;
    }
}
