/*
 * Tests the message center list and push handling in MiPushMessageReceiver. messages() builds the
 * list screen from an intent. push() sends a JSON message straight to the receiver, runs it on the
 * main looper and returns the notification it posted, and tap() takes the intent behind that
 * notification. Push params are Base64 JSON holding itemId and orderListAction. Rows are found by
 * title with OrdersTest.row.
 */
package com.symerio.miaosha.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.message.MessageCenterActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.my.OrdersActivity;
import com.symerio.miaosha.receiver.MiPushMessageReceiver;
import com.symerio.miaosha.service.ReportService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/** The message center and push messages. */
public class MessagesTest extends AppTestBase {

    @Test
    public void messageCenterListsPublicWhenLoggedOutPrivateWhenLoggedIn() {
        MainActivity main = openMain(3);
        // The right-hand image on the My tab opens the message center; the intent it started is
        // used again after login to rebuild the same screen.
        main.getSupportFragmentManager().findFragmentByTag("tab_my").getView().findViewById(R.id.imageView_right).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListView list = messages(intent);
        // row throws if the title is missing, so a lookup alone checks that the row is listed.
        OrdersTest.row(list, "秒杀预告");
        assertEquals(list.getResources().getColor(R.color.global_line_main_color), ((ColorDrawable) list.getDivider()).getColor());

        login();
        // After login the same screen lists the user's private messages.
        list = messages(intent);
        OrdersTest.row(list, "返现到账");
    }

    @Test
    public void messageRowsOpenKillOrWebView() {
        ListView list = messages(new Intent());
        MessageCenterActivity activity = (MessageCenterActivity) list.getContext();
        OrdersTest.row(list, "秒杀预告").performClick();
        Intent kill = shadowOf(activity).getNextStartedActivity();
        assertEquals(KillDetailActivity.class.getName(), kill.getComponent().getClassName());
        // The preview row opens kill detail with id 5 taken from the stub message.
        assertEquals(5, kill.getIntExtra("kill_detail_id", -1));
        OrdersTest.row(list, "消息中心").performClick();
        // This row opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The row titled with the app name opens the web view.
        OrdersTest.row(list, activity.getString(R.string.app_name)).performClick();
        assertEquals(TxxWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushOpensKillDetailFromNotification() {
        // An empty title falls back to the app name; params carry itemId 2 as the kill id.
        Notification n = push("{\"title\":\"\",\"content\":\"开抢\",\"action\":\"txx://killDetail\",\"params\":\"" + params(2, "") + "\"}");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(KillDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("kill_detail_id", -1));
        assertTrue(tap.getBooleanExtra("is_from_notification", false));
    }

    @Test
    public void eachPushActionOpensItsScreen() {
        assertEquals(MessageCenterActivity.class.getName(), tap(push(json("txx://msgCenter", null))).getComponent().getClassName());
        Intent orders = tap(push(json("txx://orderList", params(0, "cashback"))));
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        // orderListAction "cashback" opens the orders screen at page 1.
        assertEquals(1, orders.getIntExtra("order_cur_show_page_index", -1));
        assertEquals(TxxWebViewActivity.class.getName(),
                tap(push(json("http://127.0.0.1:8080/page/activity", params(0, "")))).getComponent().getClassName());

        // fetchlog posts no notification and starts ReportService with the kill-log action
        // instead.
        assertNull(push(json("txx://fetchlog", null)));
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReportService.class.getName(), report.getComponent().getClassName());
        assertEquals("service_report_kill_log_action", report.getStringExtra("service_report_action"));
    }

    @Test
    public void badPushesPostNothing() {
        // Broken JSON, an unknown action and killDetail without params each post nothing.
        assertNull(push("{not json"));
        assertNull(push(json("txx://unknown", params(2, ""))));
        assertNull(push(json("txx://killDetail", null)));
    }

    private ListView messages(Intent intent) {
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        settle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Builds the params JSON and Base64-encodes it; params(2, "") encodes
     * {"itemId":2,"orderListAction":""}.
     */
    private static String params(int itemId, String orderListAction) {
        String json = "{\"itemId\":" + itemId + ",\"orderListAction\":\"" + orderListAction + "\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static String json(String action, String params) {
        return "{\"title\":\"t\",\"content\":\"c\",\"action\":\"" + action + "\"" + (params == null ? "" : ",\"params\":\"" + params + "\"") + "}";
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Broadcasts a push to the app's receiver; returns the one notification it posted, or null. */
    private static Notification push(String content) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications from earlier calls are cancelled first, so the first posted notification
        // is this push's.
        manager.cancelAll();
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", content);
        // An explicit component makes only the app's receiver get the broadcast.
        intent.setComponent(new ComponentName(app, MiPushMessageReceiver.class));
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }
}
