package com.symerio.androidphotopickerlibrary.imgdisplayconfig;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 本地图片的显示配置：本地文件不必再存一份磁盘缓存
 */
public class PhotoPickerImageDisplayConfig {

    /**
     * 只做内存缓存（用于已生成的小图）
     */
    public static DisplayImageOptions generateDisplayImageOptionsNoCatchDisk() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 不做任何缓存（用于原图）
     */
    public static DisplayImageOptions generateDisplayImageOptionsNoCatch() {
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
