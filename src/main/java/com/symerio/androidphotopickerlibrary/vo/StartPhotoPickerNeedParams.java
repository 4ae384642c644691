package com.symerio.androidphotopickerlibrary.vo;

import java.io.Serializable;

/**
 * 启动图片选择器的参数：最多可选张数和缩略图缓存目录
 */
public class StartPhotoPickerNeedParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private int maxSelectCount;
    private String pickerPhotoCacheSavePath;

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public String getPickerPhotoCacheSavePath() {
        return pickerPhotoCacheSavePath;
    }

    public void setPickerPhotoCacheSavePath(String pickerPhotoCacheSavePath) {
        this.pickerPhotoCacheSavePath = pickerPhotoCacheSavePath;
    }
}
