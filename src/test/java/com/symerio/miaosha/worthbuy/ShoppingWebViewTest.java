/*
 * Tests TxxWebViewActivity by opening it with an action bean, then calling the Robolectric
 * shadow's WebViewClient and its "txx" JavascriptInterface with shop URLs, as a page would. The
 * activity itself queues ReportService starts. report() takes each one in turn, checks its action
 * and runs it, after which the stub server's prepays, orders and orphans are checked. open() and
 * startMain() settle queued work after creating activities. order() finds a user's order by its
 * pay order id.
 */
package com.symerio.miaosha.worthbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.webview.TxxJavascriptInterface;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.bean.BrowserInterceptBean;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.worthbuy.CashBackLoginDialogActivity;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.service.bean.ReportBean;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.stubserver.StubState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** Daifu and cash-back shopping in TxxWebViewActivity, driven as the page would drive its client and txx bridge. */
public class ShoppingWebViewTest extends AppTestBase {
    /**
     * Root URLs of the action beans point at the stub server. The activity loads them as the first
     * page.
     */
    private static final String BASE = "http://127.0.0.1:8080";
    /**
     * The id=4567 query is what the prepay report carries as sourceId, once this page has started.
     */
    private static final String DETAIL = "http://h5.m.taobao.com/awp/core/detail.htm?id=4567";
    /**
     * Adding a pay_order_id query to this URL is what makes the client report a prepay.
     */
    private static final String ORDER = "http://h5.m.taobao.com/awp/base/order.htm";

    @Test
    public void worthBuyPurchaseEarnsCashBackWhenLoggedIn() {
        StubState.User user = login();
        TxxWebViewActivity web = open(TxxWebViewActionBean.generateForWorthBuyActionBean(BASE + "/page/item?guide=1", 1, "雪纺连衣裙", null, false, "39.9"));
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(BASE + "/page/item?guide=1", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Recording DETAIL as the current page lets the prepay at the next step carry sourceId
        // 4567.
        client.onPageStarted(view, DETAIL, null);
        // A pay_order_id in an intercepted request queues the pay-orderid report that report()
        // runs next.
        client.shouldInterceptRequest(view, ORDER + "?pay_order_id=PX1");
        report("service_report_pay_orderid_action");
        assertEquals("4567", server.state().prepays.get("PX1").get("sourceId").getAsString());

        // Result "9000" while logged in queues the with-login pay-result report, not the login
        // dialog used in the logged-out cases.
        txx(view).invoke("reportPayResult", "{\"payResult\":\"9000\"}");
        report("service_report_pay_result_with_login_action");
        StubState.Order order = order(user, "PX1");
        assertEquals(300, order.status);
        assertEquals(2.5, order.cashback, 0.001);

        // With two history entries, the first back goes back inside the web view and keeps the
        // activity open. The second back then finishes it.
        shadowOf(view).pushEntryToHistory(DETAIL);
        shadowOf(view).pushEntryToHistory(ORDER);
        back(web);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void daifuPageGetsHintsAndScriptThenReportsTheKillPaid() throws Exception {
        StubState.User user = login(); // seeded order 2001 of kill 2 awaits daifu (status 100)
        TxxWebViewActivity web = open(TxxWebViewActionBean.generateForKillActionBean(BASE + "/page/item?kill=2", "daifu@shop.example", "2", null, null));
        WebView view = (WebView) web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, DETAIL, null);
        // The pay-step hint appears only after the queued work runs.
        settle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_pay_step_layout).getVisibility());
        assertEquals("请点击下方\"立即下单\"按钮", ((TextView) web.findViewById(R.id.webview_pay_step_text)).getText().toString());
        // Finishing a kill detail page loads a javascript: URL that sets the daifu account and
        // pulls killOrder.js. It carries a rand parameter and the logged-in user's access key.
        client.onPageFinished(view, DETAIL);
        String js = shadowOf(view).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("window.txx_daifu_account='daifu@shop.example'"));
        assertTrue(js, js.contains("static/js/killOrder.js?rand=") && js.contains("&accesskey=" + user.accessKey));

        String pay = "http://wap.alipay.com/personal/applyPeerPay.htm?pay_order_id=PK1";
        // This request is written to the kill log and also queues the pay-orderid report run at
        // the later report() call.
        client.shouldInterceptRequest(view, pay);
        String log = "";
        // Each log line is Base64. The decoded text is joined so the test can find the
        // "=====start" marker with DETAIL and the intercepted URL ending in CRLF.
        BufferedReader in = new BufferedReader(new FileReader(web.getKillLogFilePath()));
        for (String line; (line = in.readLine()) != null; ) {
            log += new String(android.util.Base64.decode(line, android.util.Base64.DEFAULT), "UTF-8");
        }
        in.close();
        assertTrue(log, log.contains("=====start " + DETAIL) && log.contains(" " + pay + "\r\n"));

        // The daifu account is set before reporting done. The first queued report carries the pay
        // order id PK1 and the next carries the daifu result.
        txx(view).invoke("setCurrentDaifuInfo", "{\"daifuAccount\":\"daifu@shop.example\"}");
        txx(view).invoke("reportDaifuIsDone", "代付成功");
        report("service_report_pay_orderid_action");
        report("service_report_daifu_action");
        StubState.Order order = order(user, "PK1");
        // PK1 is tied to the seeded order 2001, whose status moves from 100 to 300.
        assertEquals(2001, order.orderId);
        assertEquals(300, order.status);
    }

    @Test
    public void interceptListFallsBackAndOnlyMatchedPagesGetTheScript() {
        // The "#sku" fragment is dropped before loading, as the next assertion shows. Price "59"
        // feeds the hint text.
        TxxWebViewActivity web = open(TxxWebViewActionBean.generateForWorthBuyActionBean(BASE + "/page/item?guide=3#sku", 3, "帆布双肩包", null, true, "59"));
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(BASE + "/page/item?guide=3", shadowOf(view).getLastLoadedUrl());
        // The intercept manifest can't be reached, so this comes from the built-in list.
        assertTrue(java.util.Arrays.asList(web.getBrowserInterceptBean().getForWorthBuy().get("interceptUrlPath")).contains("detail.m.tmall.com/item.htm"));
        assertEquals("拍下自动变成59元哦~", ((TextView) web.findViewById(R.id.webview_pay_step_text)).getText().toString());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A cart URL has no pay order id, so no service is started.
        client.shouldInterceptRequest(view, "http://m.taobao.com/cart.htm");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // The pay order id is found even inside the URL-encoded alipayURL parameter.
        client.shouldInterceptRequest(view, "http://h5.m.taobao.com/pay.htm?alipayURL=" + android.net.Uri.encode("http://wap.alipay.com/cashier?pay_order_id=PA1"));
        report("service_report_pay_orderid_action");
        assertTrue(server.state().prepays.containsKey("PA1"));
        // A page outside the intercept list gets nothing injected, so the last loaded URL stays
        // the root.
        client.onPageFinished(view, "http://m.taobao.com/cart.htm");
        assertEquals(BASE + "/page/item?guide=3", shadowOf(view).getLastLoadedUrl());
        // A matched detail page gets worthBuyOrder.js. With no login in this case, the access key
        // is "-".
        client.onPageFinished(view, "http://detail.m.tmall.com/item.htm?id=7");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("static/js/worthBuyOrder.js?rand="));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("&accesskey=-"));

        web = open(TxxWebViewActionBean.generateForKillActionBean(BASE + "/page/item?kill=2", "daifu@shop.example", "2", null, null));
        view = (WebView) web.findViewById(R.id.webview);
        client = shadowOf(view).getWebViewClient();
        // Starting a page that is not a detail page hides the pay-step layout.
        client.onPageStarted(view, "http://m.taobao.com/", null);
        client.onPageFinished(view, "http://m.taobao.com/");
        settle();
        assertEquals(View.GONE, web.findViewById(R.id.webview_pay_step_layout).getVisibility());
        assertEquals(BASE + "/page/item?kill=2", shadowOf(view).getLastLoadedUrl());
        // The peer-pay page matches the kill list and gets killOrder.js.
        client.onPageFinished(view, "http://shenghuo.alipay.com/peerpaycore/applyWapPeerPay.htm?x=1");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("killOrder.js"));

        // a served list whose maps lack interceptUrlPath: pages finish with nothing injected
        ReflectionHelpers.setField(web, "interceptBean", new Gson().fromJson("{\"forKill\":{},\"forWorthBuy\":{}}", BrowserInterceptBean.class));
        // The last loaded URL is unchanged, so nothing new was loaded and the missing key caused
        // no failure.
        client.onPageFinished(view, "http://m.taobao.com/");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("killOrder.js"));
    }

    @Test
    public void loggedOutPayReportIsCachedAndSentAsOrphanOnceTheDialogSaysOk() {
        // Leaves the activity waiting on the login dialog it started for result.
        TxxWebViewActivity web = payLoggedOut("PX2", 4);
        ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CashBackLoginDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        CashBackLoginDialogActivity dialog = Robolectric.buildActivity(CashBackLoginDialogActivity.class, asked.intent).setup().get();
        dialog.findViewById(R.id.cash_back_login_ok_btn).performClick();
        assertTrue(dialog.isFinishing());
        // Feeding the dialog's OK result back makes the activity queue the not-login pay-result
        // report and then start RegisterActivity.
        shadowOf(web).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        report("service_report_pay_result_not_login_action");
        assertTrue(server.state().orphans.containsKey("PX2"));
        // The cached copy stays on disk, marked reported once the orphan report went out.
        assertTrue(ReportBean.getCacheReportBeanFromSdcard(ReportBean.getFileAbsolutePath("PX2")).isReported());
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void cachedPayReportIsResentAtMainStartBeforeAndAfterLogin() {
        payLoggedOut("PX3", 4); // the login dialog is left unanswered
        File cached = new File(ReportBean.getFileAbsolutePath("PX3"));
        assertTrue(cached.exists());
        // At start, MainActivity resends cached pay reports. While logged out it sends them as
        // orphans.
        startMain();
        report("service_report_all_pay_result_not_login_action");
        assertTrue(server.state().orphans.containsKey("PX3"));

        StubState.User user = login();
        // After login, the same cached report is resent with login. The server then credits
        // cashback 3.0 for item 4, drops the orphan and the cache file is deleted.
        startMain();
        report("service_report_all_pay_result_with_login_action");
        assertEquals(3.0, order(user, "PX3").cashback, 0.001);
        assertFalse(server.state().orphans.containsKey("PX3"));
        assertFalse(cached.exists());
    }

    @Test
    public void missingActionBeanOrUrlClosesWithParameterError() {
        // Without an action bean the activity shows "参数不正确" and finishes. An empty root URL below
        // does the same.
        TxxWebViewActivity web = Robolectric.buildActivity(TxxWebViewActivity.class).setup().get();
        assertEquals("参数不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        ShadowToast.reset();
        web = Robolectric.buildActivity(TxxWebViewActivity.class, intent(
                TxxWebViewActionBean.generateForWorthBuyActionBean("", 1, "雪纺连衣裙", null, false, null))).setup().get();
        assertEquals("参数不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    private TxxWebViewActivity payLoggedOut(String payOrderId, int itemId) {
        // The item id goes both into the root URL and into the bean. The title is empty and no
        // price is given.
        TxxWebViewActivity web = open(TxxWebViewActionBean.generateForWorthBuyActionBean(BASE + "/page/item?guide=" + itemId, itemId, "", null, false, null));
        WebView view = (WebView) web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, ORDER + "?pay_order_id=" + payOrderId);
        report("service_report_pay_orderid_action");
        txx(view).invoke("reportPayResult", "{\"payResult\":\"9000\"}");
        // Logged out, the pay result starts no service. It asks for the login dialog instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        return web;
    }

    private static Intent intent(TxxWebViewActionBean bean) {
        return new Intent(RuntimeEnvironment.getApplication(), TxxWebViewActivity.class).putExtra("txx_action_bean", bean);
    }

    private static TxxWebViewActivity open(TxxWebViewActionBean bean) {
        TxxWebViewActivity web = Robolectric.buildActivity(TxxWebViewActivity.class, intent(bean)).setup().get();
        settle(); // the intercept manifest can't be reached: the built-in list applies
        return web;
    }

    private static void startMain() {
        ProjectSettingInfoPreUtl.getInstance().addNeedStart(true); // as the guide leaves it
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    private static TxxJavascriptInterface txx(WebView view) {
        // The bridge is registered under the name "txx", which page scripts call.
        return (TxxJavascriptInterface) shadowOf(view).getJavascriptInterface("txx");
    }

    private static void back(TxxWebViewActivity web) {
        // Only the ACTION_DOWN event is sent, straight to onKeyDown.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the next ReportService start the app made, which must carry this action, as the system would. */
    private static void report(String action) {
        Intent intent;
        do {
            // Skips other services the app started. If no ReportService start is queued,
            // getNextStartedService returns null and the loop fails with a NullPointerException.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ReportService.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(action, intent.getStringExtra("service_report_action"));
        Robolectric.buildService(ReportService.class, intent).create().startCommand(0, 1);
        settle();
    }

    private static StubState.Order order(StubState.User user, String payOrderId) {
        for (StubState.Order o : user.orders) {
            if (payOrderId.equals(o.payOrderId)) {
                return o;
            }
        }
        // A missing payment fails the test here rather than with a null order.
        throw new AssertionError("no order paid by " + payOrderId);
    }
}
