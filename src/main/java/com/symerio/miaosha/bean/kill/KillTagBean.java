package com.symerio.miaosha.bean.kill;

import java.io.Serializable;

/**
 * A tag of a kill item. Tags at position 0 are shown in the detail's description list; color is
 * a Color.parseColor string such as "#FF6600".
 */
public class KillTagBean implements Serializable {
    private int position;
    private String title;
    private String color;
    private String detail;

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getDetail() {
        return detail;
    }
}
