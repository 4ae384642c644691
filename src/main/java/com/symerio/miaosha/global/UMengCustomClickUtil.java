/*
 * Sends custom click events to UMeng's MobclickAgent, with or without a parameter map. Both
 * overloads report through the application context from MiaoShaApplication instead of the context
 * passed in, and both drop the event silently when no application context is available.
 */
package com.symerio.miaosha.global;

import android.content.Context;

import com.symerio.miaosha.MiaoShaApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMengCustomClickUtil {
    public static void umengEventStatic(Context context, String eventId) {
        Context cxt = getApplicationContext();
        if (cxt != null) {
            MobclickAgent.onEvent(cxt, eventId);
        }
    }

    public static void umengEventStatic(Context context, String eventId, HashMap<String, String> eventParams) {
        Context cxt = getApplicationContext();
        if (cxt != null) {
            MobclickAgent.onEvent(cxt, eventId, eventParams);
        }
    }

    /**
     * Returns null when the application instance or its context is missing; both senders check for
     * that null.
     */
    public static Context getApplicationContext() {
        MiaoShaApplication application = MiaoShaApplication.getInstance();
        if (application != null) {
            Context context = application.getApplicationContext();
            if (context != null) {
                return context;
            }
        }
        return null;
    }
}
