/*
 * A kill item's detail parsed from JSON, with beginTime and endTime held as Dates. The bean is
 * read-only except for status, which setStatus lets callers change after parsing.
 */
package com.symerio.miaosha.bean.kill;

import com.symerio.miaosha.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * A kill item's detail ("/kills/{id}"). status is 0 ended, 1 in progress, 2 upcoming, 3 sold out;
 * killResultCode is this user's state (1 processing, 2 won, awaiting payment).
 */
public class KillDetailBean {
    private int id;
    private String title;
    private String img;
    private String[] picsPath;//详情图片
    private String urlToBuy;
    private float price;
    private float originalPrice;
    private String remainder;//剩余数量
    private int status;
    private Date beginTime;
    private Date endTime;
    private int killResultCode;
    private ArrayList<KillTagBean> tags;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String[] getPicsPath() {
        return picsPath;
    }

    public String getUrlToBuy() {
        return urlToBuy;
    }

    /**
     * Unlike getOriginalPrice, this returns text. The float goes through String.valueOf, so 9.9f
     * becomes "9.9" and 10f becomes "10.0" before interceptPrice formats it.
     */
    public String getPrice() {
        return StringUtil.interceptPrice(String.valueOf(price));
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public String getRemainder() {
        return remainder;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only setter. Callers can move the item between the states listed above without fetching
     * it again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getKillResultCode() {
        return killResultCode;
    }

    public ArrayList<KillTagBean> getTags() {
        return tags;
    }
}
