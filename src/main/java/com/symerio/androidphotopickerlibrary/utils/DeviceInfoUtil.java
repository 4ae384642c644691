package com.symerio.androidphotopickerlibrary.utils;

import android.content.Context;

/**
 * 设备屏幕信息
 */
public class DeviceInfoUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
