package com.symerio.miaosha.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.symerio.androidphotopickerlibrary.utils.DeviceInfoUtil;
import com.symerio.miaosha.MiaoShaApplication;

/**
 * Device and app facts sent with the reports and the login.
 */
public class AndroidOSInfoUtil {

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Android release, e.g. "4.4.2".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * versionName of this app; "" when it cannot be read.
     */
    public static String getAppVersionName() {
        Context context = MiaoShaApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest; "" when it cannot be read.
     */
    public static String getApkChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return DeviceInfoUtil.getScreenWidth(MiaoShaApplication.getInstance());
    }
}
