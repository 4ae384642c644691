package com.symerio.miaosha.bean.kill;

/**
 * A banner of the home slideshow. url is "txx://inviteFriend", an "http:" page, or empty.
 */
public class SlideShowBean {
    private int id;
    private String title;
    private String img;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
