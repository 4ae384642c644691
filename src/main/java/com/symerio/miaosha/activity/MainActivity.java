/*
 * Hosts the app's four bottom tabs, each a fragment switched by TabManager under a fixed tag. On
 * creation it consumes the one-shot need-start flag set by GuideActivity or another launcher; when
 * the flag is missing it starts SplashActivity and finishes. It then builds the tabs, starts
 * ReportService with an action picked by login state, registers with the WeChat and Weibo share
 * APIs and clears expired log files. The back key needs two presses within two seconds to exit.
 */
package com.symerio.miaosha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;
import com.symerio.miaosha.fragment.FragmentKill;
import com.symerio.miaosha.fragment.FragmentMy;
import com.symerio.miaosha.fragment.FragmentShowOrder;
import com.symerio.miaosha.fragment.FragmentWorthBuy;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.sina.WeiBoShareBase;
import com.symerio.miaosha.util.KillLogUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.wxapi.WXBaseEntryActivity;

/**
 * @ClassName: MainActivity
 * @Description: The main activity of the app.
 */

public class MainActivity extends TopBarBaseFragmentActivity implements FragmentKill.FragmentKillDelegate {
    /**
     * Fragment Tag
     **/
    private static final String TAG_KILL = "tab_kill";
    /**
     * These tags name the tab specs and are also set on the indicator views;
     * jumpToWorthBuyFragment selects a tab by its tag.
     */
    private static final String TAG_WORTH_BUY = "tab_worth_buy";
    private static final String TAG_SHOW_ORDER = "tab_show_order";
    private static final String TAG_MY = "tab_my";
    private LayoutInflater inflater;
    private TabHost mTabHost;
    private TabManager mTabManager;
    /**
     * Time of the last back press in ms; it starts at 0, so the first press always shows the hint.
     */
    private long mExitTime;
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoTopBar();
        super.onCreate(savedInstanceState);

        ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();
        // The flag is cleared once read, so a later creation of this activity without it being set
        // again goes back through the splash screen.
        if (psip.getNeedStart()) {
            psip.addNeedStart(false);
        } else {
            restartApp();
        }
        inflater = LayoutInflater.from(this);
        initMainTabView();
        startReportService();
        regToWx();
        regToWeiBo();
        KillLogUtil.clearExpiredLogFile();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private void restartApp() {
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 注册到微信
     */
    private void regToWx() {
        wxapi = WXBaseEntryActivity.getIWXAPI(this);
        // Registers this app's id with the IWXAPI obtained from WXBaseEntryActivity; the instance
        // is kept in wxapi.
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * 注册微博
     */

    private void regToWeiBo() {
        IWeiboShareAPI weiBoApi = WeiBoShareBase.getIWSAPI(this);
        weiBoApi.registerApp();
    }

    /**
     * 初始化主Tab界面
     */
    private void initMainTabView() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost needs setup() before tabs can be added when it is taken from a layout rather
        // than a TabActivity.
        mTabHost.setup();
        mTabManager = new TabManager(this, mTabHost, android.R.id.tabcontent);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_KILL).setIndicator(createTabIndicatorView(R.layout.tab_kill_item, TAG_KILL)), FragmentKill.class, null);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_WORTH_BUY).setIndicator(createTabIndicatorView(R.layout.tab_worth_buy_item, TAG_WORTH_BUY)), FragmentWorthBuy.class, null);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_SHOW_ORDER).setIndicator(createTabIndicatorView(R.layout.tab_show_order_item, TAG_SHOW_ORDER)), FragmentShowOrder.class, null);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_MY).setIndicator(createTabIndicatorView(R.layout.tab_myself_item, TAG_MY)), FragmentMy.class, null);
    }


    private View createTabIndicatorView(int layoutId, String tag) {
        // Inflated with no parent, so the layout's root itself is returned and cast; each tab
        // layout's root must be a RelativeLayout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(layoutId, null);
        view.setTag(tag);
        return view;
    }

    @Override
    public void jumpToWorthBuyFragment() {
        mTabManager.setCurrentTab(TAG_WORTH_BUY);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void startReportService() {
        String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
        Intent intent = new Intent(this, ReportService.class);
        // With no stored access key the service is told to report as logged out, otherwise as
        // logged in.
        if (StringUtil.isEmpty(accessKey)) {
            intent.putExtra("service_report_action", "service_report_all_pay_result_not_login_action");
        } else {
            intent.putExtra("service_report_action", "service_report_all_pay_result_with_login_action");
        }
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at 10000 ms shows the toast and stores 10000; a second press
            // at 11500 is 1500 ms later, within 2000, so the activity finishes, while one at 12500
            // would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
