package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for UMeng update's com.umeng.update.UmengUpdateAgent. The update service is not rebuilt: every check
 * answers "no update" (status 1) through the listener set after the last setDefault, so no dialog is ever shown.
 */
public class UmengUpdateAgent {
    private static final int STATUS_NO = 1;

    private static UmengUpdateListener listener;

    public static void setDefault() {
        listener = null;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(STATUS_NO, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
