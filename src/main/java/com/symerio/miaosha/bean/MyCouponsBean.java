/*
 * A read-only coupon filled from JSON by field name. status stays a raw int code, and typeDescr
 * and statusDescr are the text sent beside it in the same reply.
 */
package com.symerio.miaosha.bean;

/**
 * One coupon of "/mine/coupons". Status 0 is usable.
 */
public class MyCouponsBean {
    private int id;
    private float value;//面值
    private int status;
    private String typeDescr;
    private String statusDescr;

    public int getId() {
        return id;
    }

    public float getValue() {
        return value;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeDescr() {
        return typeDescr;
    }

    public String getStatusDescr() {
        return statusDescr;
    }
}
