/*
 * Robolectric tests of logging in and registering through RegisterActivity and
 * RegisterFeedBackSMSCodeActivity against the stub server. Robolectric does not chain these
 * screens, so each test builds the next screen from the intent the previous one started for a
 * result, and passes results back up with receiveResult. The tests check the send button's gating
 * by phone number, the code screen for known and new phones, the keys stored in the shared
 * preferences singleton, the device report, the resending of cached pay reports, and the result
 * passed back to MainActivity. Both the stub server and the preferences carry state across these
 * steps.
 */
package com.symerio.miaosha.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.login.RegisterFeedBackSMSCodeActivity;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.service.bean.ReportBean;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.stubserver.StubState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Log in or register by phone and SMS code. */
public class LoginTest extends AppTestBase {

    /**
     * The application and the preferences singleton are shared by every step; the preferences hold
     * the access and secret keys that the tests compare with the stub user's.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();

    private static String text(Activity activity, int id) {
        // Casts to TextView, so it also works for EditText and Button views.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, which is how the enabled state of the send and bind
     * buttons reacts during the tests.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A login prompt's RegisterActivity with the phone typed and sent; returns the SMS-code screen it opens, or null. */
    private RegisterFeedBackSMSCodeActivity send(Intent loginIntent, String phone) {
        // The register screen gets the login intent, so it runs in login mode.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, loginIntent).setup().get();
        type(register, R.id.tel_num, phone);
        register.findViewById(R.id.send_tel_num_btn).performClick();
        settle();
        IntentForResult next = shadowOf(register).getNextStartedActivityForResult();
        // Null when sending started no code screen, as happens when the stored token is refused.
        if (next == null) {
            return null;
        }
        RegisterFeedBackSMSCodeActivity sms = Robolectric.buildActivity(RegisterFeedBackSMSCodeActivity.class, next.intent).setup().get();
        settle();
        return sms;
    }

    private Intent loginIntent() {
        // Carries the same "login_action" extra that the My tab's header sends.
        return new Intent(app, RegisterActivity.class).putExtra("action", "login_action");
    }

    @Test
    public void loginFromMyHeaderStoresKeysReportsDeviceResendsPayReportsAndShowsSuccess() {
        // A pay report cached before login lets the test check that logging in resends it, found
        // later by its pay order id P900.
        ReportBean cached = new ReportBean();
        cached.setId(1);
        cached.setPayOrderId("P900");
        cached.setBuyfrom(3);
        ReportBean.cacheReportBeanToSdcard(cached);
        MainActivity main = openMain(3);
        View my = main.getSupportFragmentManager().findFragmentByTag("tab_my").getView();
        ((ViewGroup) my.findViewById(R.id.header_container)).getChildAt(0).performClick();
        IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("login_action", toLogin.intent.getStringExtra("action"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toLogin.intent).setup().get();
        Button send = (Button) register.findViewById(R.id.send_tel_num_btn);
        // A number one digit short keeps send disabled; the full PHONE enables it.
        type(register, R.id.tel_num, "1380013800");
        assertFalse(send.isEnabled());
        type(register, R.id.tel_num, PHONE);
        assertTrue(send.isEnabled());
        send.performClick();
        settle();
        IntentForResult toCode = shadowOf(register).getNextStartedActivityForResult();
        RegisterFeedBackSMSCodeActivity sms = Robolectric.buildActivity(RegisterFeedBackSMSCodeActivity.class, toCode.intent).setup().get();
        settle();
        // Reads the code the stub issued for this phone, so the test types a valid code.
        String code = server.lastSmsCode(PHONE);
        // A known phone gets its nickname from the server, hides the invite field and disables
        // retry while its countdown runs.
        assertEquals("小仙", text(sms, R.id.nickname));
        assertEquals(View.GONE, sms.findViewById(R.id.invite_code).getVisibility());
        assertTrue(text(sms, R.id.retry_send_tel_num_btn).startsWith("验证码已发送(9"));
        assertFalse(sms.findViewById(R.id.retry_send_tel_num_btn).isEnabled());

        type(sms, R.id.sms_code, code);
        // Clears the services started so far, so getNextStartedService then returns the one login
        // starts.
        shadowOf(app).clearStartedServices();
        sms.findViewById(R.id.register_btn).performClick();
        settle();
        StubState.User user = server.state().user(PHONE);
        assertEquals(user.accessKey, psip.getAccessKey());
        assertEquals(user.secretKey, psip.getSecretKey());
        assertTrue(sms.isFinishing());
        boolean reported = false;
        // Passes if any device record the stub holds carries this phone.
        for (JsonObject device : server.state().devices.values()) {
            reported |= device.has("phone") && PHONE.equals(device.get("phone").getAsString());
        }
        assertTrue(reported);
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("service_report_all_pay_result_with_login_action", report.getStringExtra("service_report_action"));
        // Robolectric does not run started services, so the report service is built from that
        // intent and started by hand; settle lets its request finish.
        Robolectric.buildService(ReportService.class, report).create().startCommand(0, 1);
        settle();
        boolean resent = false;
        for (StubState.Order order : user.orders) {
            resent |= "P900".equals(order.payOrderId);
        }
        assertTrue(resent);

        // The code screen's result goes back to the register screen, which finishes, and the
        // register screen's result goes on to MainActivity, which shows the toast.
        shadowOf(register).receiveResult(toCode.intent, shadowOf(sms).getResultCode(), null);
        assertTrue(register.isFinishing());
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(register).getResultCode(), null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        settle();
        // After settling, the My header shows the nickname fetched for the logged-in user.
        assertEquals("小仙", ((TextView) my.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void newPhoneMistakesKeepBindOffOrAskForRetryThenRegistersWithInviteCode() {
        String phone = "13900001111";
        RegisterFeedBackSMSCodeActivity sms = send(loginIntent(), phone);
        String code = server.lastSmsCode(phone);
        View bind = sms.findViewById(R.id.register_btn);
        // An unknown phone shows the invite field and an empty nickname.
        assertEquals(View.VISIBLE, sms.findViewById(R.id.invite_code).getVisibility());
        assertEquals("", text(sms, R.id.nickname));
        type(sms, R.id.sms_code, code);
        // A valid code without a nickname keeps bind disabled, and so does a three-digit code.
        assertFalse(bind.isEnabled());
        type(sms, R.id.nickname, "阿明");
        type(sms, R.id.sms_code, "123");
        assertFalse(bind.isEnabled());

        // A wrong four-digit code is sent, so the server refuses it: no key is stored, the button
        // turns to retry and the screen stays open.
        type(sms, R.id.sms_code, "0000");
        bind.performClick();
        settle();
        assertEquals("验证码不正确哦，请重新来过", ShadowToast.getTextOfLatestToast());
        assertEquals("重试", text(sms, R.id.register_btn));
        assertEquals("", psip.getAccessKey());
        assertFalse(sms.isFinishing());

        type(sms, R.id.sms_code, code);
        // The invite code gives its owner in the stub, the PHONE user, a coupon at the head of
        // that user's list.
        type(sms, R.id.invite_code, "XIAOXIAN");
        bind.performClick();
        settle();
        StubState.User user = server.state().user(phone);
        assertEquals("阿明", user.nickname);
        assertEquals(user.accessKey, psip.getAccessKey());
        assertEquals("邀请好友券", server.state().user(PHONE).coupons.get(0).typeDescr);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void tokenFailureShowsTipAndBadPhoneClosesTheCodeScreen() {
        // A revoked stored key makes the send request fail, so no code screen opens and the
        // failure tip appears.
        psip.addAccessKey("ak_revoked");
        assertNull(send(loginIntent(), PHONE));
        assertEquals(app.getString(R.string.activity_register_get_security_code_failure_tip), ShadowToast.getTextOfLatestToast());

        psip.clearLoginInfo();
        // A number starting with 2 still opens the code screen, which shows the bad-number text on
        // its retry button; clicking it closes the screen.
        RegisterFeedBackSMSCodeActivity sms = send(loginIntent(), "23800138000");
        assertEquals("亲，电话号码不正确哦，请重新来过", text(sms, R.id.retry_send_tel_num_btn));
        sms.findViewById(R.id.retry_send_tel_num_btn).performClick();
        assertTrue(sms.isFinishing());
    }
}
