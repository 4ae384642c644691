/*
 * Checks the 我的 tab of main while logged in and while logged out. openMyTab starts main on tab
 * index 3 and returns that fragment's root view; clicks on its items are read back as the next
 * activity main started. Logged in, the tab shows the nickname, wallet balance and cash-back
 * figure, and opens settings, messages and the wallet directly. Logged out, each gated item and
 * the header start the register screen for a result. Delivering that result after login refreshes
 * the tab.
 */
package com.symerio.miaosha.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.message.MessageCenterActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.my.MyWalletActivity;
import com.symerio.miaosha.fragment.my.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab of the main screen. */
public class MyPageTest extends AppTestBase {

    /**
     * Set by openMyTab; clickAndFollow reads started intents from it, so openMyTab must run first.
     */
    private MainActivity main;

    /** Starts the main screen as the splash screen does and switches to its 4th tab, 我的. */
    private View openMyTab() {
        main = openMain(3);
        // Drops intents main started while coming up, so the first lookup after a click returns
        // that click's target.
        shadowOf(main).clearNextStartedActivities();
        return main.getSupportFragmentManager().findFragmentByTag("tab_my").getView();
    }

    private Class<?> clickAndFollow(View my, int id) {
        my.findViewById(id).performClick();
        // Reads the plain-start queue; the logged-out items start their target for a result and
        // are read from the for-result queue instead.
        return classOf(shadowOf(main).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the component name into a class so tests compare classes; an unknown name
            // fails the test as an AssertionError instead of a checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String detail(View my, int itemId) {
        // Each item is a layout whose item_detail text view holds its value text.
        return ((TextView) my.findViewById(itemId).findViewById(R.id.item_detail)).getText().toString();
    }

    @Test
    public void loggedInShowsProfileBalanceAndCashBackAndOpensSettingsMessagesWallet() {
        login();
        View my = openMyTab();
        assertEquals("小仙", ((TextView) my.findViewById(R.id.nickname)).getText().toString());
        assertEquals("100.0元", detail(my, R.id.mywallet_item));
        assertEquals("12.5元", detail(my, R.id.show_to_return_item));
        assertEquals(SettingActivity.class, clickAndFollow(my, R.id.imageView_left));
        assertEquals(MessageCenterActivity.class, clickAndFollow(my, R.id.imageView_right));
        assertEquals(MyWalletActivity.class, clickAndFollow(my, R.id.mywallet_item));
    }

    @Test
    public void loggedOutItemsAskForLoginFirstThenShowLoginSuccess() {
        View my = openMyTab();
        // Logged out, the wallet item shows no balance.
        assertEquals("", detail(my, R.id.mywallet_item));
        int[] gated = {R.id.mywallet_item, R.id.mycoupon_item, R.id.show_to_return_item, R.id.invite_friend_item};
        // Each gated item must start RegisterActivity for a result with action login_action; every
        // click takes one intent off the for-result queue.
        for (int id : gated) {
            my.findViewById(id).performClick();
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(RegisterActivity.class, classOf(next.intent));
            assertEquals("login_action", next.intent.getStringExtra("action"));
        }
        ((ViewGroup) my.findViewById(R.id.header_container)).getChildAt(0).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class, classOf(loginIntent));

        // Logs in first, then delivers RESULT_OK for the login intent to main; the checks below
        // show the tab then toasts success and shows the nickname.
        login();
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小仙", ((TextView) my.findViewById(R.id.nickname)).getText().toString());
        assertEquals(MyWalletActivity.class, clickAndFollow(my, R.id.mywallet_item));
    }
}
