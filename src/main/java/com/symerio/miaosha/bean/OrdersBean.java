/*
 * Serializable so that an order can travel in an Intent extra. Every field type is itself
 * Serializable, including the Date and the list of WorthBuyPriceUnitsBean, so the whole object
 * graph writes out. Fields are only read after JSON parsing, and the cashback getter is the only
 * one that formats anything.
 */
package com.symerio.miaosha.bean;

import com.symerio.miaosha.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One order of "/mine/orders", passed to PublishOrderActivity as the extra "OrdersBean".
 * Status 100 awaits daifu payment, 300 can be shown (晒单), 600 has a red packet (lotteryUrl).
 */
public class OrdersBean implements Serializable {
    private String orderId;
    private int seckillId;//秒杀商品编号
    private String title;
    private String img;
    private Date createTime;
    private float price;//秒杀价格,为0时取priceUnits
    private ArrayList<WorthBuyPriceUnitsBean> priceUnits;
    private int status;
    private String statusDescription;
    private float cashback;
    private String lotteryUrl;
    private int buyfrom;//0外部 1内部秒杀
    private String itemUrl;

    public String getOrderId() {
        return orderId;
    }

    public int getSeckillId() {
        return seckillId;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public float getPrice() {
        return price;
    }

    public ArrayList<WorthBuyPriceUnitsBean> getPriceUnits() {
        return priceUnits;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public float getCashback() {
        return cashback;
    }

    /**
     * Hands interceptPrice the float's Java text, so 12f arrives as "12.0" and 5.5f as "5.5".
     * Values below 0.001 arrive in exponent form, such as "1.0E-4".
     */
    public String getCashbackReadableString() {
        return StringUtil.interceptPrice(cashback + "");
    }

    public String getLotteryUrl() {
        return lotteryUrl;
    }

    public int getBuyfrom() {
        return buyfrom;
    }

    public String getItemUrl() {
        return itemUrl;
    }
}
