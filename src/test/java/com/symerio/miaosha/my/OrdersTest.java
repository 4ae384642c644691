/*
 * Tests OrdersActivity: opening at the page asked for, and each row's button label and action by
 * order status. list() finds a page's fragment by the "android:switcher:<pager id>:<page>" tag
 * that a FragmentPagerAdapter gives it. row() builds each adapter view and matches its title, and
 * MessagesTest uses it for message rows too. button() checks a row's label as it fetches the
 * button.
 */
package com.symerio.miaosha.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.fragment.my.OrdersActivity;
import com.symerio.miaosha.util.share.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Orders at the page asked, rows from /mine/orders, the row button by status. */
public class OrdersTest extends AppTestBase {

    @Test
    public void myCashBackOpensOrdersAtCashBackPage() {
        login();
        MainActivity main = openMain(3);
        main.getSupportFragmentManager().findFragmentByTag("tab_my").getView().findViewById(R.id.show_to_return_item).performClick();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        settle();
        // The cash-back entry opens the orders screen at page 1.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
        button(list(orders, 1), "雪纺连衣裙", "晒单返2.5元");
        // This row's button is invisible: it is hidden but still takes its space in the row.
        assertEquals(View.INVISIBLE, row(list(orders, 1), "帆布双肩包").findViewById(R.id.item_show_btn).getVisibility());
    }

    @Test
    public void killOrderRowActionsByStatus() {
        login();
        // as the kill result's "查看订单" opens it
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class,
                new Intent().putExtra("order_cur_show_page_index", 0)).setup().get();
        settle();
        settle();
        // The "order_cur_show_page_index" extra 0 opens the first page.
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
        ListView list = list(orders, 0);

        // 300: publish the order
        button(list, "保温杯 500ml", "晒单返5元").performClick();
        Intent publish = shadowOf(orders).getNextStartedActivity();
        assertEquals(PublishOrderActivity.class.getName(), publish.getComponent().getClassName());
        assertTrue(publish.hasExtra("OrdersBean"));

        // 100: poll the kill result, then the daifu web view
        button(list, "蓝牙耳机", "去代付").performClick();
        // Advancing the looper by 500 ms runs the delayed result poll, and settle() delivers its
        // answer before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertEquals("恭喜您，秒杀成功！请确认订单信息", ShadowToast.getTextOfLatestToast());
        assertEquals(TxxWebViewActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        // 600 with a lottery URL: the red-packet share dialog, WeChat only
        button(list, "移动电源 10000mAh", "   发红包   ").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您获得1个红包可以分享",
                ((TextView) dialog.findViewById(R.id.share_redpackets_number_text)).getText().toString());
        // The red-packet dialog has no QQ option.
        assertNull(dialog.findViewById(R.id.share_to_qq_friend));
        // The share link points at the lottery page for order 2004.
        assertTrue(orders.getShareBean(ShareDialog.SHARE_TO_WX_FRIEND).getTargetUrl().endsWith("/page/lottery?order=2004"));
        dialog.findViewById(R.id.share_to_wx_friend).performClick();
        // The test environment has no WeChat client, so sharing ends at the install prompt.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    private static ListView list(OrdersActivity orders, int page) {
        // The tag must match the one FragmentPagerAdapter uses, or the lookup returns null and
        // getView throws.
        return (ListView) orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page)
                .getView().findViewById(android.R.id.list);
    }

    private static Button button(ListView list, String title, String text) {
        // A wrong label fails here, before the caller clicks.
        Button button = (Button) row(list, title).findViewById(R.id.item_show_btn);
        assertEquals(text, button.getText().toString());
        return button;
    }

    static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new view for each row.
            View view = list.getAdapter().getView(i, null, list);
            TextView titleView = (TextView) view.findViewById(R.id.item_title);
            if (titleView == null) {
                // Message center rows use a different title id, so the lookup falls back to it.
                titleView = (TextView) view.findViewById(R.id.msg_center_list_msg_title);
            }
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return view;
            }
        }
        // Reached only when no row matches, naming the missing title.
        throw new AssertionError("no row " + title);
    }
}
