/*
 * Robolectric tests that open KillDetailActivity against the stub server and check its rules. They
 * cover the button label and enabled state by kill status and by this user's attempt, the
 * countdown format, the coupon-reduced price in the confirm dialog, how often the result is
 * polled, and the coupon errors on a grab. Every test goes through controller(), which builds the
 * screen and then settles so the stub's answers are applied. The tests change StubState directly
 * and put back the parts that later tests read.
 */
package com.symerio.miaosha.kill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.stubserver.StubState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules under the kill jobs: button by status and result, countdown, coupon price floor, confirm polling, grab errors. */
public class KillRulesTest extends AppTestBase {

    /**
     * Runs before every test and clears the first-start flag, so each detail screen opens as if it
     * had been seen before.
     */
    @Before
    public void noHelpPage() {
        ProjectSettingInfoPreUtl.getInstance().addIsFirstStartKillDtail(false);
    }

    @Test
    public void buttonFollowsTheStatusThenThisUsersResult() {
        // Expected labels for a logged-out user, indexed by kill id minus one; for example, id 3
        // reads byStatus[2].
        String[] byStatus = {"已经结束", "立即秒杀", "立即秒杀", "抢光啦", "提醒我"};
        for (int id = 1; id <= 5; id++) {
            assertEquals(byStatus[id - 1], button(controller(id).get()).getText().toString());
        }
        // Once logged in, the label depends on this user's own result, so kill 2 no longer shows
        // the status label.
        StubState.User u = login();
        assertEquals("立即下单", button(controller(2).get()).getText().toString());
        // A pending attempt on kill 3 turns the button into the processing label and disables it.
        u.attempts.put(3, new StubState.Attempt());
        ActivityController<KillDetailActivity> c = controller(3);
        Button b = button(c.get());
        assertEquals("秒杀处理中", b.getText().toString());
        assertFalse(b.isEnabled());
        u.attempts.remove(3);
        // Cycling pause and resume makes the screen refetch; the same Button object is checked
        // afterwards, so the screen updates in place.
        c.pause().resume();
        settle();
        assertEquals("立即秒杀", b.getText().toString());
        assertTrue(b.isEnabled());
    }

    @Test
    public void countdownUnderAnHourShowsSecondsAndTicks() throws Exception {
        StubState.Kill k = server.state().kill(2);
        long end = k.end;
        // The end is moved 30 minutes ahead only while the screen loads, then restored for other
        // tests; the screen keeps the value it fetched.
        k.end = System.currentTimeMillis() + 30 * 60000;
        View d = controller(2).get().getWindow().getDecorView();
        k.end = end;
        String shown = text(d, R.id.finish_time);
        // Under an hour the countdown shows minutes and seconds; 29 is accepted because time
        // passes between setting the end and the fetch.
        assertTrue(shown, shown.matches("(29|30)分\\d\\d秒"));
        // A real sleep of more than a second, then idling the main looper, runs at least one
        // pending tick, so the text must change.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(shown, text(d, R.id.finish_time));
        shown = text(controller(3).get().getWindow().getDecorView(), R.id.finish_time);
        // Kill 3's stub end lies two to three hours away, so it shows hours and minutes.
        assertTrue(shown, shown.matches("[23]小时\\d\\d分"));
    }

    @Test
    public void couponNeverTakesThePriceBelowZeroAndNoCouponOrACancelResetsIt() {
        StubState.User u = login();
        KillDetailActivity d = controller(3).get();
        View confirm = confirmWithCoupon(d, 5f, 1001);
        // A coupon worth 5 takes kill 3's price to 0.0 rather than below zero.
        assertEquals("￥0.0", text(confirm, R.id.activity_kill_confirm_good_price));
        assertEquals("￥5.0", text(confirm, R.id.activity_kill_confirm_user_coupon));
        // Value 0 makes the picker return no data, which counts as no coupon; the price then shows
        // without a decimal and the coupon prompt comes back.
        confirm = confirmWithCoupon(d, 0, 0);
        assertEquals("￥0", text(confirm, R.id.activity_kill_confirm_good_price));
        assertEquals("请选择优惠券", text(confirm, R.id.activity_kill_confirm_user_coupon));

        // Picking a coupon and then cancelling must leave no coupon on the next confirm, which is
        // opened and accepted with no pick.
        confirmWithCoupon(d, 5f, 1001).findViewById(R.id.activity_account_recharge_cancel_btn).performClick();
        button(d).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        settle();
        // remove both reads the attempt the grab created and clears it for later tests; the
        // coupon's status 0 shows it was never frozen.
        assertNull(u.attempts.remove(3).couponId);
        assertEquals(0, u.coupons.get(0).status);
    }

    @Test
    public void confirmIsPolledAtMostSixTimesAndTheSixthAnswerCounts() {
        StubState.User u = login();
        KillDetailActivity d = controller(2).get();
        // Order 2001 is taken out so every confirm poll finds no order.
        StubState.Order order = u.orders.stream().filter(o -> o.orderId == 2001).findFirst().get();
        u.orders.remove(order);
        button(d).performClick();
        // Seven poll steps, one more than the limit, still leave only six confirm requests.
        KillJobsTest.poll(7);
        assertEquals(6, (int) server.hits.get("GET /kills/2/confirm"));
        assertEquals("很抱歉，您没有秒杀成功，请再接再厉~", resultText());

        // The second round adds to the same counter, so the expected total is 6 + 6 = 12.
        button(d).performClick();
        KillJobsTest.poll(5);
        // The order is put back after five empty answers, so the sixth and last answer finds it
        // and opens the web view.
        u.orders.add(0, order); // the sixth answer is the order
        KillJobsTest.poll(2);
        assertEquals(12, (int) server.hits.get("GET /kills/2/confirm"));
        assertEquals(TxxWebViewActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grabShowsTheServersCouponErrors() {
        StubState.User u = login();
        KillDetailActivity d = controller(3).get();
        String[] expected = {"无效的优惠券", "优惠券冻结失败"};
        // Coupon status 1 pairs with expected[0] and status 3 with expected[1].
        int[] couponStatus = {1, 3};
        for (int i = 0; i < 2; i++) {
            u.coupons.get(0).status = couponStatus[i];
            confirmWithCoupon(d, 5f, 1001).findViewById(R.id.activity_account_recharge_ok_btn).performClick();
            settle();
            assertEquals(expected[i], resultText());
        }
        // Puts the coupon back to status 0 for later tests.
        u.coupons.get(0).status = 0;
    }

    /**
     * Passes the kill id as "kill_detail_id"; setup() runs the lifecycle up to resume, and
     * settle() lets the detail request finish before the caller reads views.
     */
    static ActivityController<KillDetailActivity> controller(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KillDetailActivity.class).putExtra("kill_detail_id", id);
        ActivityController<KillDetailActivity> c = Robolectric.buildActivity(KillDetailActivity.class, intent).setup();
        settle();
        return c;
    }

    private static Button button(Activity d) {
        return (Button) d.findViewById(R.id.kill_detail_kill_btn);
    }

    private static String resultText() {
        // Reads the result text from the latest AlertDialog; it fails if no dialog has been shown.
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.activity_kill_result_description);
    }

    /** Opens the confirm dialog and returns from the coupon picker with the coupon (value 0: "not use"). */
    private static View confirmWithCoupon(KillDetailActivity d, float value, int id) {
        // Each call clicks the kill button again, so every call works on a new confirm dialog.
        button(d).performClick();
        View confirm = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        confirm.findViewById(R.id.activity_kill_confirm_user_coupon_container).performClick();
        Intent picked = value > 0 ? new Intent().putExtra("my_coupon_number_selected_for_kill", value)
                .putExtra("my_coupon_id_selected_for_kill", id) : null;
        // Robolectric does not run the coupon picker, so the intent it was started with is
        // answered by hand with RESULT_OK and the picked data, null meaning no coupon.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK, picked);
        return confirm;
    }
}
