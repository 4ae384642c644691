package com.symerio.androidphotopickerlibrary.vo;

public class ScreenSizeInfo {
    private int width;
    private int height;

    public ScreenSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
