/*
 * Hosts the in-app browser for product pages. The parcelable action bean from the launching Intent
 * picks the page client and the pay-step banner. For the kill and worth-buy actions, an
 * intercept-URL configuration is fetched first, with built-in defaults as the fallback, and only
 * then is the root URL loaded. The clients, chrome client and script router call back through
 * WebViewActivityInterface to drive the progress bar and banner and to store source and pay-order
 * IDs. Prepay, pay-result and pay-on-behalf completion reports are handed to ReportService. A
 * logged-out pay result is cached and waits for the login dialog's result before it is sent.
 */
package com.symerio.miaosha.activity.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.activity.webview.component.TxxWebChromeClient;
import com.symerio.miaosha.activity.webview.component.TxxWebView;
import com.symerio.miaosha.activity.webview.component.TxxWebViewClient;
import com.symerio.miaosha.activity.webview.component.TxxWebViewClientForKill;
import com.symerio.miaosha.activity.webview.component.TxxWebViewClientForWorthBuy;
import com.symerio.miaosha.base.loopj.requestinstance.BrowserInterceptRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.BrowserInterceptBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.fragment.kill.ShareBaseActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.worthbuy.CashBackLoginDialogActivity;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.service.bean.ReportBean;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;
import com.symerio.miaosha.util.share.ShareBean;
import com.symerio.miaosha.util.share.ShareUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class TxxWebViewActivity extends ShareBaseActivity
        implements WebViewActivityInterface {
    /**
     * Request code for the cash-back login dialog; onActivityResult uses it to pick out that
     * dialog's result.
     */
    public static final int START_CASH_BACK_LOGIN_DIALOG = 1000;
    public static final String IS_NEED_CASH_BACK = "is_need_cash_back";
    /**
     * Created with the activity, so posted runnables run on the thread that built the activity.
     * Banner methods called from the script bridge's thread go through it.
     */
    private Handler handler = new Handler();
    private ProgressBar loadProgress;
    private TxxWebView webview;
    private TxxWebViewActionBean actionBean;
    /**
     * When true, leaving the page reopens MainActivity instead of only finishing.
     */
    private boolean isFromNotication;
    private String sourceId;
    private String payOrderId;
    private LinearLayout payStepLayout;
    private TextView payStepText;
    private ImageView payStepCloseImg;
    /**
     * Built lazily by getKillLogFilePath and fixed for the rest of this activity instance.
     */
    private String killLogFilePath;
    /**
     * Set from outside through setCurrentDaifuInfo; reportDaifuIsDone adds keys to this same map
     * before serializing it.
     */
    private HashMap<String, String> currentDaifuInfo;
    /**
     * Null until the manifest request ends; afterwards it holds either the server's config or the
     * defaults.
     */
    private BrowserInterceptBean interceptBean;
    /**
     * Holds a logged-out pay result until the login dialog returns RESULT_OK.
     */
    private ReportBean waitUploadReportBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initWebViewClient, because the worth-buy auction branch shows the banner
        // and sets its text through these views.
        initPayStepView();
        Intent intent = getIntent();
        actionBean = (TxxWebViewActionBean)intent.getParcelableExtra("txx_action_bean");
        isFromNotication = intent.getBooleanExtra("is_from_notification", false);
        loadProgress = (ProgressBar)findViewById(R.id.webview_load_progress);
        webview = (TxxWebView)findViewById(R.id.webview);
        // The && stops initWebViewClient from running on a null bean. A false result means the
        // required extras are missing, so the page is not loaded.
        if (actionBean != null && initWebViewClient()) {
            webview.setWebChromeClient(new TxxWebChromeClient(this));
            // Page scripts reach the bridge as the global object txx.
            webview.addJavascriptInterface(new TxxJavascriptInterface(this), "txx");
            String rootUrl = actionBean.getRootUrl();
            if (StringUtil.isEmpty(rootUrl)) {
                toastValidParams();
            } else {
                // For example, ".../i36867398364.htm#sku" becomes ".../i36867398364.htm". replace
                // removes every "#sku", not only the trailing one.
                if (rootUrl.endsWith("#sku")) {// 没有选中sku之前需要过滤url：http://a.m.taobao.com/i36867398364.htm#sku 去掉#sku等
                    actionBean.setRootUrl(rootUrl.replace("#sku", ""));
                }
                initTopBar();
                String actionMethod = actionBean.getActionMethod();
                if ("action_for_kill".equals(actionMethod) ||
                            "action_for_worth_buy".equals(actionMethod)) {// 需要从网络获取js拦截配置
                    // startLoadWebView is called later from
                    // GetInterceptJsRequestDelegate.requestServerEnd, not here.
                    getInterceptJs(); // 先读取异步读取js拦截脚本文件，然后再调用startLoadWebView方法
                } else {
                    startLoadWebView();
                }
            }
        } else {
            toastValidParams();
        }
    }
    
    /**
     * Shows the message and closes the activity, so callers must return right after it.
     */
    private void toastValidParams() {
        Toast.makeText(this, "参数不正确", Toast.LENGTH_SHORT).show();
        finish();
    }
    
    private void startLoadWebView() {
        webview.loadUrl(actionBean.getRootUrl());
    }

    /**
     * Returns true once a client is set. Kill needs non-empty dai_fu_account and seckill_id and
     * forces buy_from to 1. Worth-buy needs an item_id, fills buy_from with 3 only when it is
     * absent, and may show the auction banner. Any other action method always gets the plain
     * client. For kill or worth-buy, a null or empty extra map, or missing keys, fall through to
     * false.
     */
    private boolean initWebViewClient() {
        boolean isSuccess = true;
        String actionMethod = actionBean.getActionMethod();
        HashMap<String, Object> actionExtraMap = actionBean.getExtraMap();
        if ("action_for_kill".equals(actionMethod)) { //秒杀：拍卖+代付
            if (actionExtraMap != null && actionExtraMap.size() > 0) {
                String daifuAccount = getDaifuAccount(actionExtraMap);
                String seckillId = getSeckillId(actionExtraMap);
                if (!StringUtil.isEmpty(daifuAccount) && !StringUtil.isEmpty(seckillId)) {
                    putBuyFrom(actionExtraMap, 1);
                    webview.setWebViewClient(new TxxWebViewClientForKill(TxxWebViewActivity.this, daifuAccount));
                    return isSuccess;
                }
            }
        } else if ("action_for_worth_buy".equals(actionMethod)) { //值得买
            if (actionExtraMap != null && actionExtraMap.size() > 0) {
                Integer itemId = getItemId(actionExtraMap);
                if (itemId != null) {
                    Object buyFrom = getBuyFrom(actionExtraMap);
                    if (buyFrom == null) {
                        putBuyFrom(actionExtraMap, 3);
                    }
                    boolean isAuction = isAuction(actionExtraMap);
                    if (isAuction) { // 底部是否显示拍卖步骤
                        String auctionPrice = getAuctionPrice(actionExtraMap);
                        showPayStepLayout();
                        // The price string comes from the extras as is, for example "9.9" shows as
                        // 拍下自动变成9.9元哦~.
                        updatePayStepText("拍下自动变成" + auctionPrice + "元哦~");
                    }
                    webview.setWebViewClient(new TxxWebViewClientForWorthBuy(TxxWebViewActivity.this));
                    return isSuccess;
                }
            }
        } else {
            webview.setWebViewClient(new TxxWebViewClient(TxxWebViewActivity.this));
            return isSuccess;
        }
        isSuccess = false;
        return isSuccess;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_txx;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.goods_detail_title);
    }

    
    private void initTopBar() {
        ((ImageButton)findViewById(R.id.imageView_left)).setImageResource(R.drawable.close);
        getBackLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();            
            }
        });
    }
    
    private void initPayStepView() {
        payStepLayout = (LinearLayout)findViewById(R.id.webview_pay_step_layout);
        payStepText = (TextView)findViewById(R.id.webview_pay_step_text);
        payStepCloseImg = (ImageView)findViewById(R.id.webview_pay_step_close_img);
        payStepCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddePayStepLayout();
            }
        });
    }
    
    /**
     * The visibility check reads the view on the calling thread; the change itself is posted
     * through the handler.
     */
    @Override
    public void hiddePayStepLayout() {
        if (payStepLayout.getVisibility() != View.GONE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    payStepLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showPayStepLayout() {
        // Skips the post when the banner is already visible, so repeated calls queue nothing
        // extra.
        if (payStepLayout.getVisibility() != View.VISIBLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    payStepLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void updatePayStepText(final String tipStr) {
        // Always posts, even when the text is unchanged or the banner is hidden.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                payStepText.setText(tipStr);
            }
        });
    }
    
    /**
     * Shows the banner only when worth_buy_is_auction is true; the text set in initWebViewClient
     * stays as it was.
     */
    @Override
    public void showAuction() {
        HashMap<String, Object> actionExtraMap = actionBean.getExtraMap();
        if (actionExtraMap != null && actionExtraMap.size() > 0) {
            boolean isAuction = isAuction(actionExtraMap);
            if (isAuction) { // 底部是否显示拍卖步骤
                showPayStepLayout();
            }
        }
    }

    /**
     * The first call builds kill-log dir + separator + current millis + ".txt", for example
     * ".../1500000000000.txt". Later calls return that same path.
     */
    @Override
    public String getKillLogFilePath() {
        if (StringUtil.isEmpty(killLogFilePath)) {
            killLogFilePath = MiaoShaApplication.getInstance().getLocalStorageUtil().getKillLogCacheAbsoluteDir() + File.separator + System.currentTimeMillis() + ".txt";
        }
        return killLogFilePath;
    }
    
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The progress bar is shown on page start, fed percentages by the chrome client, and hidden on
     * finish.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        loadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        loadProgress.setProgress(progress);
    }

    /**
     * No-op: external-app URLs, load errors, icons and titles are ignored by this activity.
     */
    @Override
    public void onExternalApplicationUrl(String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Read later by generateReportBean for every prepay and pay-result report.
     */
    @Override
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
    
    public String getPayOrderId() {
        return payOrderId;
    }

    @Override
    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }
    
    public void setCurrentDaifuInfo(HashMap<String, String> info) {
        this.currentDaifuInfo = info;
    }

    public HashMap<String, String> getCurrentDaifuInfo() {
        return currentDaifuInfo;
    }
    
    /**
     * Does nothing until setCurrentDaifuInfo has supplied a map. It adds the current payOrderId
     * and the result text, with "-" in place of an empty one. The map is sent to ReportService as
     * JSON, together with the seckill id from the extras.
     */
    public void reportDaifuIsDone(String resultContent) { // 上传代付完成情况到服务器
        if (currentDaifuInfo != null) {
            currentDaifuInfo.put("payOrderId", payOrderId);
            if (StringUtil.isEmpty(resultContent)) {
                resultContent = "-";
            }
            currentDaifuInfo.put("resultContent", resultContent);
            Intent intent = new Intent(this, ReportService.class);
            intent.putExtra("service_report_action", "service_report_daifu_action");
            intent.putExtra("service_report_action_kill_seckillId", getSeckillId(actionBean.getExtraMap()));
            intent.putExtra("service_report_action_kill_report_json", new Gson().toJson(currentDaifuInfo));
            startService(intent);
        }
    }
    
    /**
     * A null map is ignored. With a stored access key, the report goes straight to the service.
     * Without one, the bean is written to the sdcard cache and kept in waitUploadReportBean. Then
     * the login dialog is opened, and onActivityResult sends the bean when the dialog returns
     * RESULT_OK.
     */
    public void reportPayResult(HashMap<String, Object> resultMap) {
        if (resultMap != null) {
            ReportBean reportBean = generateReportBean();
            reportBean.setJsPassInMap(resultMap);
            String accesskey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
            if (!StringUtil.isEmpty(accesskey)) { // 已登录
                startReportService("service_report_pay_result_with_login_action", reportBean);
            } else {
                ReportBean.cacheReportBeanToSdcard(reportBean);
                waitUploadReportBean = reportBean;
                Intent intent = new Intent();
                intent.setClass(TxxWebViewActivity.this, CashBackLoginDialogActivity.class);
                startActivityForResult(intent, START_CASH_BACK_LOGIN_DIALOG); // dialog等待登录
            }
        }
    }
    
    @Override
    public void reportPrepay(String payOrderId) { // payOrderId => 预支付id
        // An empty ID ends the call with no report.
        if (StringUtil.isEmpty(payOrderId)) {
            return;
        }
        ReportBean reportBean = generateReportBean();
        String accesskey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
        if (!StringUtil.isEmpty(accesskey)) {
            // The access key is attached only when one is stored; the report is sent either way.
            reportBean.setAccesskey(accesskey);
        }
        startReportService("service_report_pay_orderid_action", reportBean);
    }
    
    /**
     * Gathers the item id and buy_from from the extras, the stored source and pay-order IDs, and a
     * current timestamp. buy_from must be an Integer or absent, or the cast fails.
     */
    private ReportBean generateReportBean() {
        ReportBean reportBean = new ReportBean();
        reportBean.setId(getItemId(actionBean.getExtraMap()));
        reportBean.setSourceId(sourceId);
        reportBean.setPayOrderId(payOrderId);
        reportBean.setBuyfrom((Integer)getBuyFrom(actionBean.getExtraMap()));
        reportBean.setCreateTime(TimeUtil.getCurrentStandardTimeStamp());
        return reportBean;
    }
    
    /**
     * Each report is a separate service start; the action string tells ReportService which report
     * it carries.
     */
    private void startReportService(String action, ReportBean reportBean) {
        Intent service = new Intent(this, ReportService.class);
        service.putExtra("service_report_action", action);
        service.putExtra("service_report_action_bean", reportBean);
        startService(service);
    }
    
    /**
     * The stored value must be an Integer or absent; absent returns null, which initWebViewClient
     * treats as missing.
     */
    private Integer getItemId(HashMap<String, Object> actionExtraMap) {
        return (Integer)actionExtraMap.get("item_id");
    }
    
    /**
     * Returned untyped so that initWebViewClient can test for absence before filling a default.
     */
    private Object getBuyFrom(HashMap<String, Object> actionExtraMap) {
        return actionExtraMap.get("buy_from");
    }
    
    /**
     * Writes into the map passed in, overwriting any existing buy_from.
     */
    private void putBuyFrom(HashMap<String, Object> actionExtraMap, int buyFrom) {
        actionExtraMap.put("buy_from", buyFrom);
    }
    
    private String getDaifuAccount(HashMap<String, Object> actionExtraMap) {
        return (String)actionExtraMap.get("dai_fu_account");
    }
    
    private String getSeckillId(HashMap<String, Object> actionExtraMap) {
        return (String)actionExtraMap.get("seckill_id");
    }
    
    /**
     * An absent key counts as not an auction; a present value must be a Boolean.
     */
    private boolean isAuction(HashMap<String, Object> actionExtraMap) {
        Object isAction = actionExtraMap.get("worth_buy_is_auction");
        return (isAction != null) ? (Boolean)isAction : false;
    }
    
    private String getAuctionPrice(HashMap<String, Object> actionExtraMap) {
        return (String)actionExtraMap.get("worth_buy_auction_price");
    }
    
    @Override
    public BrowserInterceptBean getBrowserInterceptBean() {
        return interceptBean;
    }

    /**
     * For the login dialog, RESULT_OK sends the waiting pay result and requires a non-null data
     * Intent. Other result codes leave the bean only in the sdcard cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_CASH_BACK_LOGIN_DIALOG) {
            if (resultCode == RESULT_OK) {
                startReportService("service_report_pay_result_not_login_action", waitUploadReportBean);
                boolean isNeedCashBack = data.getBooleanExtra(IS_NEED_CASH_BACK, false);
                // When the dialog flags cash back as needed, the register page is opened with the
                // login action.
                if (isNeedCashBack) {// 跳转到注册页
                    Intent intent = new Intent();
                    intent.setClass(this, RegisterActivity.class);
                    intent.putExtra("action", "login_action");
                    startActivity(intent);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Back first steps through the page history and closes the activity only when there is none.
     * The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                back();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * CLEAR_TOP brings an existing MainActivity to the top, so a user who came from a notification
     * lands on the main screen.
     */
    private void back() {
        if (isFromNotication) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
    
    /**
     * Kill and worth-buy shares use the bean's share text and image; any other action method gets
     * a generic share.
     */
    @Override
    public ShareBean getShareBean(int shareType) {
        ShareBean shareBean;
        String actionMethod = actionBean.getActionMethod();
        if ("action_for_kill".equals(actionMethod)) { //秒杀：拍卖+代付
            shareBean = ShareUtil.generateKillShareBean(shareType, actionBean.getShareContent(), actionBean.getShareImgUrl());
        } else if ("action_for_worth_buy".equals(actionMethod)) { //值得买
            shareBean = ShareUtil.generateWorthBuyShareBean(shareType, actionBean.getShareContent(), actionBean.getShareImgUrl());
        } else {
            shareBean = ShareUtil.generateOtherShareBean(shareType);
        }
        return shareBean;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    private void getInterceptJs() {
        RequestParams params = new RequestParams();
        // nextInt(999999) yields 0 to 999998, which makes each request URL differ.
        params.put("rand", new Random().nextInt(999999)); // 随机数保证每次都能从网络读取
        BrowserInterceptRequestWrap reqeust = new BrowserInterceptRequestWrap(this, "https://static.shop.example/static_file/manifest.json", params, false, new GetInterceptJsRequestDelegate());
        reqeust.getRequest();
    }
    
    /**
     * requestServerSuccess only stores the server's config; requestServerEnd decides whether to
     * fall back and then starts the page load.
     */
    private class GetInterceptJsRequestDelegate extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            interceptBean = (BrowserInterceptBean)responseBody.getResponseObject();
        }
        
        @Override
        public void requestServerEnd(ProgressDialog progressDialog) {
            // Only the kill section is checked, so a server config without it is replaced entirely
            // by the defaults, worth-buy section included.
            if (interceptBean == null || interceptBean.getForKill() == null) {
                interceptBean = generateBrowserInterceptBean();
            }
            startLoadWebView();
        }
    }
    
    /**
     * Both sections store their list under the key interceptUrlPath, with four URL path fragments
     * each; the first two fragments appear in both lists.
     */
    private BrowserInterceptBean generateBrowserInterceptBean() { // 网络获取失败时使用默认的拦截url配置
        BrowserInterceptBean interceptBean = new BrowserInterceptBean();
        HashMap<String, String[]> forKill = new HashMap<String, String[]>();
        String[] killJs = {"h5.m.taobao.com/awp/core/detail.htm", "h5.m.taobao.com/awp/base/order.htm", "wap.alipay.com/personal/applyPeerPay.htm", "shenghuo.alipay.com/peerpaycore/applyWapPeerPay.htm"};
        forKill.put("interceptUrlPath", killJs);
        interceptBean.setForKill(forKill);
        HashMap<String, String[]> forWorthBuy = new HashMap<String, String[]>();
        String[] worthBuyjs = {"h5.m.taobao.com/awp/core/detail.htm", "h5.m.taobao.com/awp/base/order.htm", "detail.m.tmall.com/item.htm", ".m.tmall.com/shop/shop_auction_search.htm"};
        forWorthBuy.put("interceptUrlPath", worthBuyjs);
        interceptBean.setForWorthBuy(forWorthBuy);
        return interceptBean;
    }
}
