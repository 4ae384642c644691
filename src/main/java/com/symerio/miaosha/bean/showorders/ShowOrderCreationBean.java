package com.symerio.miaosha.bean.showorders;

import java.util.ArrayList;

/**
 * Reply to "/shows/create": the new show id and one upload unit per picture.
 */
public class ShowOrderCreationBean {
    private String showId;
    private ArrayList<ShowOrderMediaUnit> mediaUnit;

    public String getShowId() {
        return showId;
    }

    public ArrayList<ShowOrderMediaUnit> getMediaUnit() {
        return mediaUnit;
    }
}
