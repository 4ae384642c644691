package com.symerio.miaosha.receiver;

import android.content.Context;

import com.symerio.miaosha.util.DeviceReportUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Receives MiPush messages and command results. A message's content is the JSON that MiPushMessageHandle turns into
 * a notification.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        new MiPushMessageHandle().notifyNotification(message.getContent());
    }

    /**
     * A successful register hands over the reg id. A new id is stored and the one before it kept as the old id; both
     * are then reported with the device details.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == ErrorCode.SUCCESS) {
            String regId = message.getCommandArguments().get(0);
            ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();
            if (!regId.equals(psip.getNewdRegId())) {
                psip.addOldRegId(psip.getNewdRegId());
                psip.addNewdRegId(regId);
            }
            new DeviceReportUtil(context).reportDeviceDetail(psip.getNewdRegId(), psip.getOldRegId());
        }
    }
}
