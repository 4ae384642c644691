/*
 * Each check looks up the package info of a fixed client package name. isInstalled turns a
 * NameNotFoundException into false and any successful lookup into true.
 */
package com.symerio.miaosha.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the package manager whether the QQ, Weibo or WeChat client is installed.
 */
public class AppInstallUtil {

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiBoInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean isWeiXinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic package info. The result is discarded, because all that
            // matters is whether the lookup throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
