/*
 * Exercises the recharge screen opened from the wallet's recharge button, paying through the
 * Alipay and WeChat SDK entry points. Tests set PayTask.result and WXAPIFactory.payErrCode to
 * choose the answer each payment gets, and read lastOrderInfo and lastReq to find the order the
 * app placed. openRecharge logs in, opens the wallet and builds the recharge screen from the
 * wallet's own intent. It keeps the controller so WeChat's reply can be delivered as a new intent.
 * Each test compares the server balance before and after, so a balance moves only when the server
 * records a payment. The @After hook puts both answers back to user-cancelled.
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
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.fragment.my.AccountRechargeActivity;
import com.symerio.miaosha.fragment.my.MyWalletActivity;
import com.symerio.miaosha.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge by Alipay or WeChat, from the wallet's 充值 button. */
public class RechargeTest extends AppTestBase {

    /**
     * Kept between steps: the wallet receives the recharge result, its intent is matched by that
     * result, and the controller delivers newIntent.
     */
    private MyWalletActivity wallet;
    private Intent rechargeIntent;
    private ActivityController<AccountRechargeActivity> controller;

    @After
    public void unpaid() {
        // These static fields outlive a test; resetting them to cancelled keeps a paid answer set
        // in one test from paying the next test's order.
        PayTask.result = PayTask.RESULT_CANCELLED;
        WXAPIFactory.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    private AccountRechargeActivity openRecharge() {
        login();
        wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        settle();
        wallet.findViewById(R.id.my_wallet_recharge_cash_btn).performClick();
        // The recharge screen is built from this exact intent so receiveResult can later match it
        // on the wallet.
        rechargeIntent = shadowOf(wallet).getNextStartedActivity();
        controller = Robolectric.buildActivity(AccountRechargeActivity.class, rechargeIntent).setup();
        return controller.get();
    }

    /** Types the amount, taps 充值 and returns the confirm dialog, or null when none shows. */
    private static AlertDialog submit(Activity recharge, String amount) {
        // Clearing the last dialog first is what lets a null return mean the form stopped before
        // confirming, not a leftover dialog from an earlier submit.
        ShadowAlertDialog.reset();
        ((EditText) recharge.findViewById(R.id.account_recharge_input_box)).setText(amount);
        recharge.findViewById(R.id.send_btn).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private double balance() {
        // Reads the server balance, not the screen's, so the check shows what the server credited.
        return server.state().user(PHONE).balance;
    }

    /** WeChat answers the pay request through WXPayEntryActivity, which hands the answer back to the recharge screen. */
    private void wechatAnswers(Activity recharge) {
        // The recharge screen's started intent opens WXPayEntryActivity, which in turn starts the
        // recharge screen; newIntent on the kept controller hands that intent to the existing
        // instance.
        Intent entry = shadowOf(recharge).getNextStartedActivity();
        Activity wx = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        Intent back = shadowOf(wx).getNextStartedActivity();
        assertEquals(AccountRechargeActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        settle();
    }

    @Test
    public void alipayRechargeIsCancelledByStandInAndBalanceStays() {
        AccountRechargeActivity recharge = openRecharge();
        double before = balance();
        AlertDialog confirm = submit(recharge, "50");
        assertEquals("支付宝充值", text(confirm, R.id.activity_account_recharge_dialog_title));
        assertEquals("充值金额 : 50元", text(confirm, R.id.activity_account_recharge_tip));
        confirm.findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        // The amount typed as 50 goes into the order string as total_fee with two decimals.
        assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"50.00\""));
        assertEquals("充值已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled payment leaves the server balance unchanged, within 0.001.
        assertEquals(before, balance(), 0.001);
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void paidAlipayRechargeShowsSuccessAndWalletReloads() {
        AccountRechargeActivity recharge = openRecharge();
        double before = balance();
        // With this answer the app takes the success path checked below.
        PayTask.result = "resultStatus={9000};memo={};result={success=\"true\"}";
        submit(recharge, "50").findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        String order = PayTask.lastOrderInfo;
        // 14 is the length of out_trade_no=" so at points just past the opening quote; the order
        // number runs to the next quote and is marked paid on the server.
        int at = order.indexOf("out_trade_no=\"") + 14;
        assertTrue(server.payRecharge(order.substring(at, order.indexOf('"', at))));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值成功", text(success, R.id.activity_account_recharge_dialog_title));
        assertEquals("充值金额 : 50元已入账", text(success, R.id.activity_account_recharge_tip));
        assertEquals("我的钱包", text(success, R.id.activity_account_recharge_ok_btn));
        success.findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        // The success dialog's button finishes the recharge screen; its result code is then handed
        // to the wallet by hand, since Robolectric does not route results between activities.
        assertTrue(recharge.isFinishing());

        shadowOf(wallet).receiveResult(rechargeIntent, shadowOf(recharge).getResultCode(), null);
        settle();
        // The balance is shown in float form, e.g. a balance of 100.0 plus 50 prints as 150.0.
        assertEquals("账户余额 : " + (float) (before + 50),
                ((TextView) wallet.findViewById(R.id.my_wallet_balance)).getText().toString());
    }

    @Test
    public void wechatAnswerIsCheckedWithServer() {
        // Registers a package named com.tencent.mm so the app sees WeChat as installed; the last
        // test, without it, stops at an install prompt.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AccountRechargeActivity recharge = openRecharge();
        double before = balance();
        // Switches the pay method to WeChat before submitting.
        recharge.findViewById(R.id.account_recharge_wx_choose_btn).performClick();
        AlertDialog confirm = submit(recharge, "20");
        assertEquals("微信充值", text(confirm, R.id.activity_account_recharge_dialog_title));
        confirm.findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        wechatAnswers(recharge);
        assertEquals("充值已取消", ShadowToast.getTextOfLatestToast());

        // WeChat says paid but the server has no payment: its check says unpaid.
        WXAPIFactory.payErrCode = 0;
        submit(recharge, "20").findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        wechatAnswers(recharge);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(before, balance(), 0.001);

        submit(recharge, "20").findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        // prepayId has two leading characters before the order number, so substring(2) gives the
        // number the server knows; paying it first makes the server check after WeChat's answer
        // succeed.
        assertTrue(server.payRecharge(((PayReq) WXAPIFactory.lastReq).prepayId.substring(2)));
        wechatAnswers(recharge);
        assertEquals("充值成功", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.activity_account_recharge_dialog_title));
        // Only this third round credits the 20.
        assertEquals(before + 20, balance(), 0.001);
    }

    @Test
    public void rechargeAmountRulesAndMissingWechat() {
        AccountRechargeActivity recharge = openRecharge();
        // Empty input gives an error toast and no dialog.
        assertNull(submit(recharge, ""));
        assertEquals("充值金额填写有误!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A leading zero is rejected too, so 05 fails where 5 below gets a dialog.
        assertNull(submit(recharge, "05"));
        assertEquals("充值金额填写有误!", ShadowToast.getTextOfLatestToast());

        // Counts server recharge orders so the check below shows no order was placed when WeChat
        // is missing.
        int orders = server.state().recharges.size();
        recharge.findViewById(R.id.account_recharge_wx_choose_btn).performClick();
        submit(recharge, "5").findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.state().recharges.size());
    }
}
