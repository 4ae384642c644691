/*
 * Shows the user's orders as a ViewPager with two tabs, whose types and titles come from the
 * parallel TYPES and TITLES arrays. The starting tab and whether the screen came from a
 * notification are read from the intent in onCreate, and read again in onNewIntent. The back key
 * and the top bar's back area both go through back(). A content page asks for a red packet through
 * sendRedPacket, which keeps the order and opens the share dialog. The overrides getShareFor and
 * getShareBean supply the share purpose and the share content, built from that order's lottery
 * URL.
 */
package com.symerio.miaosha.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.symerio.androidviewpagerwithtablinelibrary.indicator.TabPageIndicator;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.bean.OrdersBean;
import com.symerio.miaosha.fragment.kill.ShareBaseFragmentActivity;
import com.symerio.miaosha.util.share.ShareBean;
import com.symerio.miaosha.util.share.ShareDialog;
import com.symerio.miaosha.util.share.ShareUtil;

/**
 * 我的订单：秒杀订单和返现订单两页，每页一个FragmentOrdersContent；返现订单可发红包分享
 */
public class OrdersActivity extends ShareBaseFragmentActivity implements FragmentOrdersContent.SendRedPacketsListener {

    /* 各页的/mine/orders请求类型，顺序即页序 */
    public static final String[] TYPES = new String[] { "kill", "cashback" };
    private static final String[] TITLES = new String[] { "秒杀订单", "返现订单" };

    private TabPageIndicator tabTitleView;
    /**
     * Set by showPage from the "is_from_notification" extra, and false when that extra is absent.
     * back() reads it to decide whether to reopen MainActivity.
     */
    private boolean isFromNotication;
    /* 当前要发红包的订单 */
    private OrdersBean redPacketOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new OrdersPagerAdapter(getSupportFragmentManager()));
        // Kept in a field because showPage moves it again when a new intent arrives.
        tabTitleView = (TabPageIndicator) findViewById(R.id.tab_title_view);
        tabTitleView.setViewPager(viewPager);
        // Picks the tab from "order_cur_show_page_index", defaulting to 0 (kill orders). For
        // example, index 1 opens the cashback page.
        showPage(getIntent());

        getBackLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /* singleTask：再次打开时按新的页码切换 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the page extra leaves the current tab, the stored intent and the
        // notification flag unchanged.
        if (intent.hasExtra("order_cur_show_page_index")) {
            // Stored so that later getIntent calls return this intent rather than the one that
            // first created the activity.
            setIntent(intent);
            showPage(intent);
        }
    }

    private void showPage(Intent intent) {
        isFromNotication = intent.getBooleanExtra("is_from_notification", false);
        tabTitleView.setCurrentItem(intent.getIntExtra("order_cur_show_page_index", 0));
    }

    /* 从通知打开时先回到主页面 */
    private void back() {
        if (isFromNotication) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
            // above it are cleared and it comes to the front instead of a second copy being
            // stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs in both cases. When the screen came from a notification, MainActivity has already
        // been started, so leaving lands the user there.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the key, so the default back handling does not run in
            // addition to back().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sendRedPacket(OrdersBean order) {
        redPacketOrder = order;
        // The order is stored before the dialog opens because getShareBean reads it from this
        // field instead of receiving it as an argument.
        showShareDialog(1);
    }

    @Override
    public int getShareFor() {
        return ShareDialog.SHARE_FOR_SEND_RED_PACKETS;
    }

    @Override
    public ShareBean getShareBean(int shareTo) {
        return ShareUtil.generateSendRedPacketsShareBean(shareTo, redPacketOrder.getLotteryUrl());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orders;
    }

    @Override
    protected String getViewTitle() {
        return "我的订单";
    }

    private class OrdersPagerAdapter extends FragmentPagerAdapter {

        public OrdersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Same "arg" key as the kill pages. Position 0 gets "kill" and position 1 gets
            // "cashback".
            bundle.putString("arg", TYPES[position]);
            return FragmentOrdersContent.newInstance(bundle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TYPES.length;
        }
    }
}
