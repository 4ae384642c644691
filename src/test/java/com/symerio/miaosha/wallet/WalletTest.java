/*
 * Checks the wallet and coupon list screens against the server data for the logged-in test user.
 * rows walks each screen's list adapter and keeps the rows that contain a given view id, so item
 * rows and the empty-list footer are told apart by id. The wallet test sets the balance to 0,
 * checks the withdraw button is disabled and checks the history rows. It then sets the balance to
 * 100 and feeds the wallet a recharge result to show it reloads. The coupon test checks row
 * colours, then empties the coupons to get the empty hint.
 */
package com.symerio.miaosha.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.fragment.my.MyCouponsActivity;
import com.symerio.miaosha.fragment.my.MyWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The wallet and coupons. */
public class WalletTest extends AppTestBase {

    /** The list's rows (header and footer views included) that hold a view with the given id. */
    private static List<View> rows(RefreshingListBaseActivity activity, int id) {
        // The ListView's adapter wraps header and footer views as positions too, so they are
        // walked here; rows are inflated fresh with convertView null, off-screen ones included.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows without the id, and null views, are dropped.
            if (row != null && row.findViewById(id) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void walletShowsBalanceAndHistoryAndReloadsAfterRecharge() {
        login();
        // A zero balance disables the withdraw button; at 100 below it is enabled.
        server.state().user(PHONE).balance = 0;
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        settle();
        View page = wallet.getWindow().getDecorView();
        assertEquals("账户余额 : 0.0", text(page, R.id.my_wallet_balance));
        assertFalse(wallet.findViewById(R.id.my_wallet_back_cash_btn).isEnabled());
        List<View> rows = rows(wallet, R.id.item_action);
        assertEquals(4, rows.size());
        assertEquals("秒杀", text(rows.get(0), R.id.item_action));
        assertEquals("余额:100.0", text(rows.get(0), R.id.item_balance));
        assertEquals("-9.9", text(rows.get(0), R.id.item_value));
        assertEquals("+50.0", text(rows.get(1), R.id.item_value));

        // Changed on the server only; the screen shows it after the reload that RESULT_OK for the
        // recharge intent triggers.
        server.state().user(PHONE).balance = 100;
        wallet.findViewById(R.id.my_wallet_recharge_cash_btn).performClick();
        Intent recharge = shadowOf(wallet).getNextStartedActivity();
        // Delivers RESULT_OK by hand for the recharge intent, since no recharge screen runs in
        // this test.
        shadowOf(wallet).receiveResult(recharge, Activity.RESULT_OK, null);
        settle();
        assertEquals("账户余额 : 100.0", text(page, R.id.my_wallet_balance));
        assertTrue(wallet.findViewById(R.id.my_wallet_back_cash_btn).isEnabled());
    }

    @Test
    public void couponsUsableWhiteOthersGreyAndEmptyHint() {
        login();
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        settle();
        List<View> rows = rows(coupons, R.id.my_coupon_title);
        assertEquals(4, rows.size());
        assertEquals("新人注册券", text(rows.get(0), R.id.my_coupon_title));
        assertEquals("￥5.0", text(rows.get(0), R.id.my_coupon_money));
        // Colours come from resources so the check follows their values; the first two coupons are
        // drawn white and the last two grey.
        int white = coupons.getResources().getColor(R.color.white);
        int grey = coupons.getResources().getColor(R.color.grey_transparent);
        int[] expected = {white, white, grey, grey};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], ((ColorDrawable) rows.get(i).getBackground()).getColor());
        }
        // With coupons present, no row holds the empty footer.
        assertTrue(rows(coupons, R.id.listview_empty_footer_view_title).isEmpty());

        // After emptying the server's coupons, a newly built screen shows the empty footer hint
        // instead.
        server.state().user(PHONE).coupons.clear();
        coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        settle();
        List<View> footer = rows(coupons, R.id.listview_empty_footer_view_title);
        assertEquals("赶紧去抢优惠券吧!", text(footer.get(0), R.id.listview_empty_footer_view_title));
    }
}
