package com.symerio.miaosha.bean;

import java.io.Serializable;

/**
 * One picture of a show-order; the thumbnail is url + "_200".
 */
public class ShowOrderMediaVO implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
