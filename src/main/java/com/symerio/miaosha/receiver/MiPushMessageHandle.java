/*
 * Turns a push message payload into a system notification whose tap target depends on the
 * message's action. notifyNotification parses the JSON with parsePushResponseContent, which also
 * decodes the nested Base64 params through initParamsBean. It then maps the action to an intent
 * from one of the create helpers and posts a notification that wraps that intent. The fetchlog
 * action instead starts ReportService directly and posts nothing.
 */
package com.symerio.miaosha.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.message.MessageCenterActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.jsonparser.InterfaceResultParser;
import com.symerio.miaosha.bean.mipush.MiPushMessageBean;
import com.symerio.miaosha.bean.mipush.MiPushMessageParamsBean;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.my.OrdersActivity;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.util.StringUtil;

import java.lang.reflect.Type;
import java.util.Random;

public class MiPushMessageHandle {
    /**
     * Extra key set on every activity intent built here and also by KillAlarmReceiver.
     */
    public static final String IS_FROM_NOTIFICATION = "is_from_notification";

    public void notifyNotification(String miPushContent) {
        Context context = MiaoShaApplication.getInstance().getApplicationContext();
        MiPushMessageBean msgBean = parsePushResponseContent(miPushContent);

        // A payload that fails to parse yields a null bean, and then nothing is shown.
        if (context != null && msgBean != null) {
            String title;
            // An empty title falls back to the app name.
            if (StringUtil.isEmpty(msgBean.getTitle())) {
                title = context.getString(R.string.app_name);
            } else {
                title = msgBean.getTitle();
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msgBean.getContent());

            String action = msgBean.getAction();
            Intent resultIntent = null;

            // An empty action posts nothing. Custom scheme actions must match exactly, and only
            // the "http:" prefix opens the web view, so an action starting with "https:" reaches
            // the final branch.
            if (!StringUtil.isEmpty(action)) {
                if ("txx://killDetail".equals(action)) {
                    resultIntent = createStartKillDetailIntent(context, msgBean, true);
                } else if ("txx://msgCenter".equals(action)) {
                    resultIntent = createStartMsgCenterIntent(context, true);
                } else if ("txx://orderList".equals(action)) {
                    resultIntent = createStartOrdersIntent(context, msgBean);
                } else if ("txx://fetchlog".equals(action)) {
                    resultIntent = createReportKillLogIntent(context);
                } else if (action.startsWith("http:")) {
                    resultIntent = createStartWebViewIntent(context, msgBean, true);
                } else {
                    // Unrecognised actions end here without a notification.
                    return;
                }

                // Null means the helper had no params to work with, or the action was handled
                // without opening a screen, as fetchlog is; in either case no notification is
                // posted.
                if (resultIntent != null) {
                    // Gives a random id from 100 to 10099, used as both the PendingIntent request
                    // code and the notification id. Separate pushes therefore usually get separate
                    // notifications and intents, while two pushes that draw the same number
                    // replace each other.
                    int mNotificationId = new Random().nextInt(10000) + 100;

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mNotificationId, resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.setAutoCancel(true);
                    // Push notifications use the device's default notification sound, whereas
                    // KillAlarmReceiver plays a bundled one.
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(alarmSound);
                    NotificationManager mNotifyMgr =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                }
            }
        }
    }

    /**
     * Returns null without decoded params; otherwise it builds the action bean for
     * TxxWebViewActivity from the action URL and the params' item id.
     */
    public Intent createStartWebViewIntent(Context context, MiPushMessageBean msgBean, boolean isFromNotification) {
        Intent intent = null;
        MiPushMessageParamsBean paramsBean = msgBean.getPushParamsBean();
        if (paramsBean != null) {
            intent = new Intent();
            intent.setClass(context, TxxWebViewActivity.class);
            intent.putExtra("txx_action_bean",
                    TxxWebViewActionBean.generateForOtherActionBean(msgBean.getAction(), paramsBean.getItemId(), null, null));
            intent.putExtra(IS_FROM_NOTIFICATION, isFromNotification);
        }
        return intent;
    }

    /**
     * Opens the sale detail for the params' item id under the same extra key that
     * KillAlarmReceiver uses, and returns null without params.
     */
    public Intent createStartKillDetailIntent(Context context, MiPushMessageBean msgBean, boolean isFromNotification) {
        Intent intent = null;
        MiPushMessageParamsBean paramsBean = msgBean.getPushParamsBean();
        if (paramsBean != null) {
            intent = new Intent();
            intent.setClass(context, KillDetailActivity.class);
            intent.putExtra("kill_detail_id", paramsBean.getItemId());
            intent.putExtra(IS_FROM_NOTIFICATION, isFromNotification);
        }
        return intent;
    }

    private Intent createStartMsgCenterIntent(Context context, boolean isFromNotification) {
        Intent intent = new Intent();
        intent.setClass(context, MessageCenterActivity.class);
        intent.putExtra(IS_FROM_NOTIFICATION, isFromNotification);
        return intent;
    }

    /**
     * Chooses the starting tab: TYPES[0] gives index 0, TYPES[1] gives index 1, and any other
     * value leaves the extra unset.
     */
    private Intent createStartOrdersIntent(Context context, MiPushMessageBean msgBean) {
        Intent intent = null;
        MiPushMessageParamsBean paramsBean = msgBean.getPushParamsBean();
        if (paramsBean != null) {
            intent = new Intent();
            intent.setClass(context, OrdersActivity.class);
            String orderAction = paramsBean.getOrderListAction();
            if (OrdersActivity.TYPES[0].equals(orderAction)) {
                intent.putExtra("order_cur_show_page_index", 0);
            } else if (OrdersActivity.TYPES[1].equals(orderAction)) {
                intent.putExtra("order_cur_show_page_index", 1);
            }
            intent.putExtra(IS_FROM_NOTIFICATION, true);
        }
        return intent;
    }

    /**
     * Works only by side effect: it starts ReportService with the kill-log report action and
     * returns null, so the caller posts no notification.
     */
    private Intent createReportKillLogIntent(Context context) {
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra("service_report_action", "service_report_kill_log_action");
        context.startService(intent);
        return null;
    }


    /**
     * Any exception, including malformed JSON, is printed and turns into a null result.
     */
    private MiPushMessageBean parsePushResponseContent(String msgContent){
        MiPushMessageBean bean = null;

        try {
            Gson gson = InterfaceResultParser.generateDateFormatGson();
            Type type = new TypeToken<MiPushMessageBean>() {
            }.getType();
            bean = gson.fromJson(msgContent,type);
            initParamsBean(bean);
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }

        return bean;
    }

    /**
     * Reads params as Base64 text of a UTF-8 JSON object and stores the parsed result as
     * pushParamsBean. An empty value leaves pushParamsBean unset, and the create helpers that need
     * it then return null.
     */
    public void initParamsBean(MiPushMessageBean bean) {
        Gson gson = InterfaceResultParser.generateDateFormatGson();
        Type type = new TypeToken<MiPushMessageParamsBean>() {
        }.getType();

        if (bean != null) {
            String encodeParams = bean.getParams();
            if (!StringUtil.isEmpty(encodeParams)) {
                // Base64.decode throws IllegalArgumentException on bad input, and this call sits
                // outside the local try, so the exception reaches parsePushResponseContent and the
                // whole message is dropped.
                byte[] decodeParamByte = Base64.decode(encodeParams, Base64.DEFAULT);
                if (decodeParamByte != null && decodeParamByte.length > 0) {
                    try {
                        String decodeParams = new String(decodeParamByte, "UTF-8");

                        // A JSON failure here is caught locally, so the message keeps its other
                        // fields but has no params.
                        if (!StringUtil.isEmpty(decodeParams)) {
                            bean.setPushParamsBean(gson.fromJson(decodeParams, type));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
