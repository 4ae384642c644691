package com.symerio.miaosha.bean;

/**
 * A worth-buy tab ("/categories"); id is the cid of "/guides".
 */
public class WorthBuyCategoryBean {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
