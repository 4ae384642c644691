/*
 * Drives the kill screens through Robolectric against the stub server that AppTestBase starts once
 * per class: home list and banner, pull to refresh, the kills hall tabs, reminders and their alarm
 * notifications, the detail screen, grabbing with balance and coupon, and the photo viewer. Some
 * tests edit server.state() before a screen loads and put the value back, because that state is
 * shared by every test in the class. Helpers build activities and render list rows straight from
 * the list's adapter. settle and poll pump the main looper so that server replies land before the
 * assertions.
 */
package com.symerio.miaosha.kill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symerio.miaosha.AppTestBase;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.SplashActivity;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerActivitiy;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.kill.KillsActivity;
import com.symerio.miaosha.fragment.my.MyCouponsActivity;
import com.symerio.miaosha.global.Globe;
import com.symerio.miaosha.util.share.ShareDialog;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.stubserver.StubState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

/** The kill screens, from the app's start or the screen the app opens, against the stub server. */
public class KillJobsTest extends AppTestBase {

    /**
     * Runs after AppTestBase's logout. Preferences persist across tests, so the flags that other
     * tests change are reset to a known state here.
     */
    @Before
    public void freshFlags() {
        // With this flag off, a detail screen opens without first starting its help screen. The
        // detail test turns it on to check that step.
        ProjectSettingInfoPreUtl.getInstance().addIsFirstStartKillDtail(false);
        // These are the reminder flags for kills 5 and 6, which the reminder and notification
        // tests toggle through the list buttons.
        ProjectSettingInfoPreUtl.getInstance().addShowNotificationWithKillId("5", false);
        ProjectSettingInfoPreUtl.getInstance().addShowNotificationWithKillId("6", false);
    }

    @Test
    public void homeListOpensEachTarget() {
        // The second slide's address is switched to https only while the home screen loads, then
        // put back at once, because every test here shares the stub state.
        StubState.Slide activity = server.state().slideshow.get(1);
        activity.url = activity.url.replace("http:", "https:");
        MainActivity main = start();
        activity.url = activity.url.replace("https:", "http:");
        View list = homeList(main);
        ViewPager banner = (ViewPager) main.findViewById(R.id.list_header_view_banner);
        // There are two pages, tagged 0 and 1, and the clicks below find them by those tags.
        assertEquals(2, banner.getAdapter().getCount());
        // While logged out, the first slide starts the login screen, marked with the login action,
        // instead of its own target.
        banner.findViewWithTag(0).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("login_action", loginIntent.getStringExtra("action"));
        // The keys are stored before the result arrives, so the RESULT_OK handling sees a
        // logged-in user and shows its success toast.
        login();
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Lets any requests started by the login result finish before the slide is clicked again.
        settle();
        banner.findViewWithTag(0).performClick();
        // Once logged in, the same slide starts a screen with an invite_friend_url extra instead
        // of the login screen.
        assertTrue(next(main).getStringExtra("invite_friend_url").contains("XIAOXIAN"));
        banner.findViewWithTag(1).performClick();
        assertTrue(next(main).getComponent().getClassName().endsWith("TxxWebViewActivity"));

        // row() unwraps the header adapter, so positions count from the first data row: 1 is the
        // kills section title, 2 its first kill, 7 the title whose click selects tab_worth_buy,
        // and 8 that section's first item.
        View killTitle = row(list, 1, null);
        assertEquals("限时秒杀", text(killTitle, R.id.fragment_kill_list_more_item_title));
        killTitle.performClick();
        assertEquals(KillsActivity.class.getName(), next(main).getComponent().getClassName());
        View kill = row(list, 2, null);
        assertEquals("蓝牙耳机", text(kill, R.id.item_title));
        kill.performClick();
        assertEquals(2, next(main).getIntExtra("kill_detail_id", -1));
        View worthTitle = row(list, 7, null);
        assertEquals("值得买", text(worthTitle, R.id.fragment_kill_list_more_item_title));
        assertEquals("雪纺连衣裙", text(row(list, 8, null), R.id.textView_title));
        // This title switches the main screen's tab instead of starting an activity.
        worthTitle.performClick();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals("tab_worth_buy", tabs.getCurrentTabTag());
        // After a round trip through the other tab, the home list is looked up again and still
        // renders its kill rows.
        tabs.setCurrentTab(0);
        settle();
        assertEquals("蓝牙耳机", text(row(homeList(main), 2, null), R.id.item_title));
    }

    @Test
    public void homePullReloadsButNotWhileALoadRuns() throws Exception {
        PullToRefreshListView list = homeList(start());
        // Baseline count of home-list requests; the assertion below allows exactly one more.
        int before = server.hits.get("GET /main");
        server.state().kill(2).title = "蓝牙耳机 新款";
        pull(list);
        // Clears the library's refreshing state, so the second pull reaches the listener while the
        // first reload is still pending.
        list.onRefreshComplete();
        pull(list);
        // Callbacks only run here. Because a load was already running, the second pull sent no
        // request, hence before + 1.
        settle();
        // Put back before asserting, since the title is shared state.
        server.state().kill(2).title = "蓝牙耳机";
        assertEquals(before + 1, (int) server.hits.get("GET /main"));
        assertEquals("蓝牙耳机 新款", text(row(list, 2, null), R.id.item_title));
    }

    @Test
    public void homeRowsKeepTheirOwnButtonColourAndARecycledRowDropsTheCashBackTag() {
        View list = homeList(start());
        View live = row(list, 2, null);
        // A fresh row is rendered between the two looks at the live row, so a shared or changed
        // button background would show up as the live row's colour changing.
        row(list, 5, null); // an upcoming kill's green button
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.app_main_theme_color),
                ((GradientDrawable) live.findViewById(R.id.item_kill_button).getBackground()).getColor().getDefaultColor());
        View row = row(list, 2, null);
        assertEquals("返现2元", text(row, R.id.item_recash));
        // Row 3 reuses row 2's view, which showed a cash-back tag, and the reused view must hide
        // it.
        assertEquals(View.GONE, row(list, 3, row).findViewById(R.id.item_recash).getVisibility());
    }

    @Test
    public void killsHallHasATabPerTypeAndOpensDetail() {
        KillsActivity hall = hall();
        ViewGroup tabs = (ViewGroup) hall.findViewById(R.id.tab_title_view);
        // The tab titles are read from the tab strip's children by index, and the page indexes
        // below match them.
        assertEquals("已结束", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("明日预告", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals("保温杯 500ml", text(row(hallList(hall, 0), 0, null), R.id.item_title));
        assertEquals("榨汁杯", text(row(hallList(hall, 2), 0, null), R.id.item_title));
        // Row 3 of page 1 is kill 5, the kill whose reminder the next test schedules.
        assertEquals("提醒我", text(row(hallList(hall, 1), 3, null), R.id.item_kill_button));
        row(hallList(hall, 1), 0, null).performClick();
        assertEquals(2, next(hall).getIntExtra("kill_detail_id", -1));
    }

    @Test
    public void reminderSetsAndCancelsTheAlarmAtTheBeginTime() {
        View list = hallList(hall(), 1);
        row(list, 3, null).findViewById(R.id.kill_relativeLayout).performClick();
        // The first click schedules one alarm, at kill 5's begin time as beginWithOffset computes
        // it.
        assertEquals(beginWithOffset(5), alarms().getScheduledAlarms().get(0).triggerAtTime);
        assertEquals("已设置提醒", text(row(list, 3, null), R.id.item_kill_button));
        // A second click on the same row cancels that alarm and restores the original button text.
        row(list, 3, null).findViewById(R.id.kill_relativeLayout).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("提醒我", text(row(list, 3, null), R.id.item_kill_button));

        // On the same kill's detail screen, the main button sets the reminder, again at the begin
        // time.
        KillDetailActivity detail = detail(5);
        detail.findViewById(R.id.kill_detail_kill_btn).performClick();
        assertEquals("添加提醒成功～", ShadowToast.getTextOfLatestToast());
        assertEquals(beginWithOffset(5), alarms().getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void eachAlarmNotificationOpensItsOwnDetailWhoseBackGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A broadcast that carries no kill data must not post a notification.
        app.sendBroadcast(new Intent().setClassName(app, "com.symerio.miaosha.receiver.KillAlarmReceiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        View home = homeList(start());
        // Sets reminders for kills 5 and 6 from the home list, then fires each scheduled alarm's
        // pending intent as the alarm manager would.
        row(home, 5, null).findViewById(R.id.kill_relativeLayout).performClick();
        row(home, 6, null).findViewById(R.id.kill_relativeLayout).performClick();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications are looked up by kill id, and each tap intent carries its own kill id, so
        // the two alarms do not overwrite each other.
        assertEquals(6, shadowOf(shadowOf(nm).getNotification(6).contentIntent).getSavedIntent().getIntExtra("kill_detail_id", -1));
        Notification n = shadowOf(nm).getNotification(5);
        assertEquals("开始抢啦!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.layout.notification_kill_alarm_layout, n.contentView.getLayoutId());
        // The sound is the raw resource's uri, which ends in that resource's id.
        assertTrue(n.sound.toString().endsWith("/" + R.raw.tishi));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Starts the detail screen exactly as a tap on notification 5 would.
        KillDetailActivity detail = Robolectric.buildActivity(KillDetailActivity.class, tap).setup().get();
        settle();
        assertEquals("电动牙刷", text(detail.getWindow().getDecorView(), R.id.goods_title));
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from a detail screen opened this way starts the main screen and finishes the
        // detail.
        assertEquals(MainActivity.class.getName(), next(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailShowsTheKillAndRefusesHarmlessMistakes() {
        // Turning the flag on lets this test see the help screen started once.
        ProjectSettingInfoPreUtl.getInstance().addIsFirstStartKillDtail(true);
        List<StubState.Tag> seeded = server.state().kill(2).tags;
        StubState.Tag shipping = server.state().kill(1).tags.get(0);
        // Kill 2's tags are reordered so the hidden one comes first, and kill 1's first tag is
        // added. Two of the three are shown, and the layout checks below show the chain starts
        // from the first shown tag.
        server.state().kill(2).tags = Arrays.asList(seeded.get(1), seeded.get(0), shipping); // a hidden tag first
        KillDetailActivity d = detail(2);
        server.state().kill(2).tags = seeded;
        // The first detail screen opened with the flag on starts the help screen.
        assertEquals("秒杀玩法", next(d).getStringExtra("kill_help_activity_view_title"));
        View v = d.getWindow().getDecorView();
        assertEquals(2, ((ViewPager) d.findViewById(R.id.kill_detail_good_img_view_pager)).getAdapter().getCount());
        assertEquals("蓝牙耳机", text(v, R.id.goods_title));
        assertEquals("9.9", text(v, R.id.activity_kill_detail_price));
        TextView old = (TextView) d.findViewById(R.id.activity_kill_detail_oldprice);
        assertEquals("99.0元", old.getText().toString());
        // The old price is struck through by a paint flag, not by a text span.
        assertTrue((old.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("12", text(v, R.id.remainder));
        assertEquals("距离结束还有：", text(v, R.id.finishtime_title));
        ViewGroup tags = (ViewGroup) d.findViewById(R.id.activity_kill_detail_description_container);
        assertEquals(2, tags.getChildCount());
        assertEquals("每人限抢1件", text(tags.getChildAt(0), R.id.kill_detail_description_content));
        // A BELOW rule of 0 means no anchor. The first shown tag sits at the top and the second is
        // laid out below it.
        assertEquals(0, ((RelativeLayout.LayoutParams) tags.getChildAt(0).getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertEquals(tags.getChildAt(0).getId(), ((RelativeLayout.LayoutParams) tags.getChildAt(1).getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertEquals(Color.parseColor("#E92F39"), badgeColor(tags.getChildAt(0)));
        assertEquals(Color.parseColor("#FF6600"), badgeColor(tags.getChildAt(1)));
        Spanned notice = (Spanned) ((TextView) d.findViewById(R.id.activity_kill_detail_notice_content)).getText();
        StringBuilder marked = new StringBuilder();
        // Joins each coloured span's text in order, and only the notice headings are coloured.
        for (ForegroundColorSpan span : notice.getSpans(0, notice.length(), ForegroundColorSpan.class)) {
            marked.append(notice.subSequence(notice.getSpanStart(span), notice.getSpanEnd(span)));
        }
        assertEquals("秒杀规则：参与方式：付款说明：返现说明：特别提示：", marked.toString());
        assertEquals("立即秒杀", text(v, R.id.kill_detail_kill_btn));
        d.findViewById(R.id.kill_detail_kill_btn).performClick();
        // While logged out, grabbing starts the login screen.
        assertEquals("login_action", next(d).getStringExtra("action"));
        d.findViewById(R.id.imageView_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());

        KillDetailActivity ended = detail(1);
        // No help screen this time: only the first detail screen in this test started it.
        assertNull(next(ended));
        ended.findViewById(R.id.kill_detail_kill_btn).performClick();
        assertEquals("对不起，本次秒杀活动已结束", ShadowToast.getTextOfLatestToast());
        detail(4).findViewById(R.id.kill_detail_kill_btn).performClick();
        assertEquals("对不起，该商品已经抢完啦，请下次努力哦～", ShadowToast.getTextOfLatestToast());
        // A detail screen started without a kill id finishes during create.
        assertTrue(Robolectric.buildActivity(KillDetailActivity.class).create().get().isFinishing());
    }

    @Test
    public void grabbingTheLiveFreeKillWinsAndOpensDaifu() {
        StubState.User u = login();
        KillDetailActivity d = detail(3);
        d.findViewById(R.id.kill_detail_kill_btn).performClick();
        settle();
        View confirm = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("零元抢 手机壳", text(confirm, R.id.activity_kill_confirm_good_title));
        assertEquals("￥0", text(confirm, R.id.activity_kill_confirm_good_price));
        // The balance is printed as a Java float, so 100 reads 100.0.
        assertEquals("我的钱包 : " + (float) u.balance + "元", text(confirm, R.id.activity_kill_confirm_user_balance));
        confirm.findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        // Two poll rounds let the result dialog confirm the outcome with the stub server.
        poll(2);
        assertEquals("恭喜您，秒杀成功！请确认订单信息", ShadowToast.getTextOfLatestToast());
        assertTrue(next(d).getComponent().getClassName().endsWith("TxxWebViewActivity"));
        // The stub's lower stock and the user's first order show that the grab reached the server.
        assertEquals(2, server.state().kill(3).stock);
        assertEquals(3, u.orders.get(0).seckillId);
    }

    @Test
    public void grabBeyondTheBalanceWithACouponEndsInRecharge() {
        StubState.User u = login();
        // Removes the user's kill-2 order with buyfrom 1, so none is present before this grab. It
        // also cuts the balance to 1 so that it falls short.
        u.orders.removeIf(o -> o.buyfrom == 1 && o.seckillId == 2);
        u.balance = 1;
        KillDetailActivity d = detail(2);
        d.findViewById(R.id.kill_detail_kill_btn).performClick();
        settle();
        View confirm = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Tapping the coupon row starts the coupon list, marked as opened from a kill.
        confirm.findViewById(R.id.activity_kill_confirm_user_coupon_container).performClick();
        Intent pick = next(d);
        assertTrue(pick.getBooleanExtra("my_coupons_from_kill", false));
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick).setup().get();
        settle();
        row(list(coupons.findViewById(R.id.list_view_container)), 0, null).performClick();
        // Hands the coupon screen's result back to the detail screen as the framework would.
        shadowOf(d).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The chosen coupon lowers the price shown in the confirm dialog.
        assertEquals("￥4.9", text(confirm, R.id.activity_kill_confirm_good_price));
        confirm.findViewById(R.id.activity_account_recharge_ok_btn).performClick();
        poll(2);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足，请先充值", text(result.getWindow().getDecorView(), R.id.activity_kill_result_description));
        assertEquals("去充值", text(result.getWindow().getDecorView(), R.id.activity_kill_result_ok_btn));
        result.findViewById(R.id.activity_kill_result_ok_btn).performClick();
        assertTrue(next(d).getBooleanExtra("account_recharge_start_action", false));
        // With the grab refused, the first coupon's status is still 0.
        assertEquals(0, u.coupons.get(0).status);
        u.balance = 100;
    }

    @Test
    public void photoViewerCountsAndSwipes() {
        KillDetailActivity d = detail(2);
        ((ViewPager) d.findViewById(R.id.kill_detail_good_img_view_pager)).findViewWithTag(1).performClick();
        // Clicking the image tagged 1 starts the viewer on the second image, hence "2/2".
        ActivityController<PhotoListViewerActivitiy> controller = Robolectric.buildActivity(PhotoListViewerActivitiy.class, next(d)).setup();
        PhotoListViewerActivitiy viewer = controller.get();
        TextView count = (TextView) viewer.findViewById(R.id.confirm_selected_image_thumbnial_title);
        assertEquals("2/2", count.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        pager.beginFakeDrag();
        // A positive drag moves toward the previous page.
        pager.fakeDragBy(200);
        pager.endFakeDrag();
        // Robolectric draws no frames: turn the settling scroll as the next two frames would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", count.getText().toString());
        controller.recreate(); // e.g. the phone turns: the pager keeps its page, and so does the count
        assertEquals(0, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
        assertEquals("1/2", text(controller.get().getWindow().getDecorView(), R.id.confirm_selected_image_thumbnial_title));
    }

    private static MainActivity start() {
        // Not a first start, so the splash goes on to the main screen, which is built from the
        // intent the splash started.
        ProjectSettingInfoPreUtl.getInstance().addIsFirstIn(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
        // A real TabHost selects its first tab as it is added; Robolectric's shadow waits to be told.
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        settle();
        return main;
    }

    private static int badgeColor(View tag) {
        return ((GradientDrawable) tag.findViewById(R.id.kill_detail_description_indicator).getBackground()).getColor().getDefaultColor();
    }

    private static KillsActivity hall() {
        KillsActivity hall = Robolectric.buildActivity(KillsActivity.class).setup().get();
        settle();
        return hall;
    }

    private static KillDetailActivity detail(int id) {
        // Built and loaded by KillRulesTest.controller for that kill id.
        return KillRulesTest.controller(id).get();
    }

    private static Intent next(Activity a) {
        // Each call takes the oldest started intent not yet read, and gives null when there is
        // none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static PullToRefreshListView homeList(Activity main) {
        return list(main.findViewById(R.id.content_parent));
    }

    private static View hallList(KillsActivity hall, int page) {
        // Finds a page's fragment by the tag a FragmentPagerAdapter gives it, built from the pager
        // id and the page index.
        return list(hall.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView());
    }

    /** The row the list's own adapter makes for a position, recycling convert when given. */
    private static View row(View list, int position, View convert) {
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        ListAdapter adapter = lv.getAdapter();
        // Unwrapping the header adapter makes position 0 the first data row rather than a header.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(position, convert, lv);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static long beginWithOffset(int killId) {
        // The begin time is cut to whole seconds and Globe.REQUEST_TIMESTAMP is added. For
        // example, a begin of 1234567 gives 1234000 plus that value.
        return server.state().kill(killId).begin / 1000 * 1000 + Globe.REQUEST_TIMESTAMP;
    }

    /** A released pull: the library turns to refreshing and calls the list's listener (touch drags don't reach it here). */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list) throws Exception {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        // Passing false skips the scroll animation but still marks the list as refreshing.
        list.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
    }

    /** Lets the result dialog's confirm polls (500 ms, then every 3 s) run. */
    static void poll(int times) {
        for (int i = 0; i < times; i++) {
            // Each round moves the main looper's clock on 3 s and then settles, so the poll's
            // reply arrives before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        }
    }
}
