package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Stand-in for UMeng analytics' com.umeng.analytics.MobclickAgent. Analytics is not rebuilt: every call does nothing. */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
