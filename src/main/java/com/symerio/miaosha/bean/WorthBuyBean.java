/*
 * A read-only worth-buy item filled from JSON by field name. Cashback is offered both as a raw
 * float and as text formatted by StringUtil.interceptPrice.
 */
package com.symerio.miaosha.bean;

import com.symerio.miaosha.util.StringUtil;

import java.util.ArrayList;

/**
 * A worth-buy (值得买) item of "/guides" and of "/main".guides.
 */
public class WorthBuyBean {
    private int id;
    private String title;
    private String img;
    private String source;//来源,如淘宝
    private float cashback;
    private ArrayList<WorthBuyPriceUnitsBean> priceUnits;
    private String urlToBuy;
    private boolean auction;//是否拍卖

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getSource() {
        return source;
    }

    public float getCashback() {
        return cashback;
    }

    /**
     * Formats from Float's Java text, so 3f reaches interceptPrice as "3.0" and 2.5f as "2.5". The
     * raw float stays available through getCashback.
     */
    public String getCashbackReadableString() {
        return StringUtil.interceptPrice(cashback + "");
    }

    public ArrayList<WorthBuyPriceUnitsBean> getPriceUnits() {
        return priceUnits;
    }

    public String getUrlToBuy() {
        return urlToBuy;
    }

    public boolean isAuction() {
        return auction;
    }
}
