package com.symerio.miaosha.bean;

import java.io.Serializable;

/**
 * A price of an item, as text ("19.9").
 */
public class WorthBuyPriceUnitsBean implements Serializable {
    private String price;

    public String getPrice() {
        return price;
    }
}
