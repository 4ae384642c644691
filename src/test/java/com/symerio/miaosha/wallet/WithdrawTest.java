/*
 * Tests the Alipay withdraw form reached from the 我的 tab through the wallet's withdraw button.
 * openForm walks that whole path so the form gets the wallet's intent, and keeps the wallet and
 * that intent for later result delivery. A withdrawal needs an SMS code the server issued and must
 * pass local checks on account, amount and code. It then shows a confirm dialog and succeeds or
 * fails on the server. Tests read and change server balances directly to compare what the app
 * shows with what the server holds.
 */
package com.symerio.miaosha.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.fragment.my.MyWalletActivity;
import com.symerio.miaosha.fragment.my.WithdrawFormActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdraw to Alipay, reached through 我的 → 我的钱包 → 提现, which store the phone and the balance it uses. */
public class WithdrawTest extends AppTestBase {

    /**
     * Kept so a test can hand the form's result back to the wallet and rebuild the form from the
     * same intent.
     */
    private MyWalletActivity wallet;
    private Intent formIntent;

    private WithdrawFormActivity openForm() {
        login();
        MainActivity main = openMain(3);
        // Drops intents main started while coming up, so the next lookup returns the wallet.
        shadowOf(main).clearNextStartedActivities();
        main.getSupportFragmentManager().findFragmentByTag("tab_my").getView().findViewById(R.id.mywallet_item).performClick();
        // The wallet is built from main's captured intent, not a bare one, so it gets whatever
        // main passed along.
        wallet = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        wallet.findViewById(R.id.my_wallet_back_cash_btn).performClick();
        formIntent = shadowOf(wallet).getNextStartedActivity();
        return Robolectric.buildActivity(WithdrawFormActivity.class, formIntent).setup().get();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the form and taps 提交; returns the confirm dialog, or null when none shows. */
    private static AlertDialog submit(Activity form, String account, String amount, String code) {
        // Clearing the last dialog first lets a null return mean the form stopped before
        // confirming.
        ShadowAlertDialog.reset();
        type(form, R.id.ali_account_input_box, account);
        type(form, R.id.withdraw_amount_input_box, amount);
        type(form, R.id.sms_code_input_box, code);
        form.findViewById(R.id.send_btn).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String smsCode(Activity form) {
        // Taps send code and lets the request finish, then reads the code the server issued for
        // the test phone.
        form.findViewById(R.id.send_sms_code_btn).performClick();
        settle();
        return server.lastSmsCode(PHONE);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawLowersBalanceAndKeepsAccount() {
        WithdrawFormActivity form = openForm();
        double before = server.state().user(PHONE).balance;
        // The form shows the balance it received in float form followed by 元.
        assertEquals((float) before + "元", ((TextView) form.findViewById(R.id.account_money)).getText().toString());
        String code = smsCode(form);
        AlertDialog confirm = submit(form, "pay@example.com", "30", code);
        assertEquals("账户 : pay@example.com", text(confirm, R.id.activity_with_draw_alipay_count_tip));
        assertEquals("金额 : 30 元", text(confirm, R.id.activity_with_draw_count_tip));
        confirm.findViewById(R.id.activity_with_draw_ok_btn).performClick();
        settle();
        assertEquals("提现申请已提交，1-3个工作日到账", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The server balance drops by exactly the amount, e.g. 100.0 to 70.0.
        assertEquals(before - 30, server.state().user(PHONE).balance, 0.001);

        // The form's result is passed to the wallet by hand; the wallet then reloads and shows the
        // lower balance.
        shadowOf(wallet).receiveResult(formIntent, shadowOf(form).getResultCode(), null);
        settle();
        assertEquals("账户余额 : " + (float) (before - 30),
                ((TextView) wallet.findViewById(R.id.my_wallet_balance)).getText().toString());
        // A fresh form built from the same intent comes up with the last account already filled
        // in.
        form = Robolectric.buildActivity(WithdrawFormActivity.class, formIntent).setup().get();
        assertEquals("pay@example.com", ((EditText) form.findViewById(R.id.ali_account_input_box)).getText().toString());
    }

    @Test
    public void formRulesStopBeforeConfirm() {
        WithdrawFormActivity form = openForm();
        // One more than the whole-yuan balance, e.g. 100.0 gives 101, so the amount is over the
        // balance the form holds.
        int over = (int) server.state().user(PHONE).balance + 1;
        // Each case is account, amount, code and expected toast; each changes one field from an
        // otherwise valid set, so each rule is tested alone.
        String[][] cases = {
                {"pay@", "10", "123456", "支付宝账号格式不正确，请确认后重试"},
                {"13800138000", "", "123456", "提现金额不正确，请确认后重试"},
                {"13800138000", "0", "123456", "提现金额最低为1元，请确认后重试"},
                {"13800138000", "" + over, "123456", "提现金额不能大于账户余额，请确认后重试"},
                {"13800138000", "10", "123", "验证码不正确，请确认后重试"}};
        for (String[] c : cases) {
            // A null dialog means the form stopped before confirming; the expected message doubles
            // as the assertion message.
            assertNull(c[3], submit(form, c[0], c[1], c[2]));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void serverRejectsExpiredCodeAndAmountOverBalance() {
        WithdrawFormActivity form = openForm();
        double before = server.state().user(PHONE).balance;
        String code = smsCode(form);
        // A four-digit code passes the local check, since a dialog shows, but the server rejects
        // it as expired, and send stays enabled for another try.
        submit(form, "pay@example.com", "10", "0000").findViewById(R.id.activity_with_draw_ok_btn).performClick();
        settle();
        assertEquals("亲，短信验证码已经失效了，请获取短信验证码后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.send_btn).isEnabled());

        // The balance shrank on the server since the wallet cached it.
        server.state().user(PHONE).balance = 5;
        // With the issued code only the server's balance check can stop it: 10 is over the 5 now
        // on the server, while the form still allows it.
        submit(form, "pay@example.com", "10", code).findViewById(R.id.activity_with_draw_ok_btn).performClick();
        settle();
        assertEquals("亲，提现金额不能大于现有余额", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(5, server.state().user(PHONE).balance, 0.001);
        server.state().user(PHONE).balance = before;
    }
}
