package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.PushMessageReceiver. onReceive turns a broadcast with action
 * com.xiaomi.mipush.RECEIVE_MESSAGE into a callback:
 * - a command result: extras "command" (e.g. "register"), "result_code" (long, default ErrorCode.SUCCESS) and
 *   "command_arguments" (string list; for register, the reg id first) → onCommandResult;
 * - otherwise a pass-through message: extra "content" → onReceivePassThroughMessage, skipped while push is paused.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra("command");
        if (command != null) {
            MiPushCommandMessage message = new MiPushCommandMessage(command,
                    intent.getLongExtra("result_code", ErrorCode.SUCCESS), intent.getStringArrayListExtra("command_arguments"));
            onCommandResult(context, message);
        } else if (!MiPushClient.pushPaused) {
            onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
