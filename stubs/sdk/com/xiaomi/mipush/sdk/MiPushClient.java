package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient. The push service is not rebuilt: registerPush gets
 * no reg id by itself; the id comes from a register result broadcast to the app's PushMessageReceiver, which also
 * skips messages while pushPaused (set by pausePush, cleared by resumePush; tests may read it).
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static boolean pushPaused;

    static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void pausePush(Context context, String category) {
        pushPaused = true;
    }

    public static void resumePush(Context context, String category) {
        pushPaused = false;
    }
}
