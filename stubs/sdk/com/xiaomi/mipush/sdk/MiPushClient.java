package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient. The push service is not rebuilt: the app's
 * PushMessageReceiver skips messages while pushPaused (set by pausePush, cleared by resumePush; tests may read it).
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static boolean pushPaused;

    public static void pausePush(Context context, String category) {
        pushPaused = true;
    }

    public static void resumePush(Context context, String category) {
        pushPaused = false;
    }
}
