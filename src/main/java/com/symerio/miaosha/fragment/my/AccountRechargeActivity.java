/*
 * Wallet recharge screen: the user types a whole-number amount, picks Alipay or WeChat (Alipay is
 * preselected), and confirms in a dialog, after which the wrap for the chosen way posts the order.
 * The wraps report back through the delegate methods here, which show and hide the loading dialogs
 * around each request. A WeChat payment result arrives as a new intent carrying the extras
 * "wx_response" and "wx_response_code", and that intent starts a server-side check through the
 * WeChat wrap. A confirmed success from either channel opens a non-cancelable success dialog whose
 * OK button sets RESULT_OK and finishes the activity.
 */
package com.symerio.miaosha.fragment.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.ui.CustomProgressDialog;
import com.symerio.miaosha.util.AppInstallUtil;
import com.symerio.miaosha.util.SoftInputUtils;
import com.symerio.miaosha.util.StringUtil;

/**
 * 钱包充值界面
 *
 */
public class AccountRechargeActivity extends TopBarBaseActivity implements AccountAliwayRechargeWrap.AccountAliwayRechargeWrapDelegate, AccountWXRechargeWrap.AccountWXRechargeWrapDelegate {
    /**
     * 充值方式 支付宝
     */
    public static final int ACCOUNT_RECHARGE_WAY_ALI = 1;
    /**
     * 充值方式 微信
     */
    public static final int ACCOUNT_RECHARGE_WAY_WX = 2;
    /**
     * 充值金额输入框
     */
    private EditText accountRechargeEdit;
    /**
     * 支付宝支付 layout
     */
    private RelativeLayout alipayRechargeContainer;
    /**
     * 支付宝充值按钮
     */
    private Button alipayRechargebtn;
    /**
     * 微信充值layout
     */
    private RelativeLayout wxRechargeContainer;
    /**
     * 微信支付按钮
     */
    private Button wxRechargeBtn;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
     * 充值确认/成功对话框
     */
    private AlertDialog rechargeOptionDialog;
    /**
     * 充值方式
     */
    private int accountRechargeWay = -1;

    /**
     * 页面loading风火轮
     */
    private CustomProgressDialog progressDialog;
    /**
     * Progress dialog for the WeChat result check. Only initWxResultCheckDialog creates it, and
     * only when WeChat reports success, so until then showWxCheckResultDialog and
     * stopWxCheckResultDialog do nothing because of their null checks.
     */
    private CustomProgressDialog wxResultCheckDialog;

    /**
     * Main-thread handler passed to both recharge wraps when onCreate builds them.
     */
    private Handler handler = new Handler();

    /**
     * 发送按钮
     */
    private Button submitBtn;
    /**
     * 显示充值确认对话框
     */
    private static final int SHOW_RECHARGE_CONFIRM_DIALOG = 0;
    /**
     * 显示充值成功对话框
     */
    private static final int SHOW_RECHARGE_SUCCESS_DIALOG = 1;

    /**
     * 支付宝充值wrap
     */
    private AccountAliwayRechargeWrap aliwayRechargeWrap;
    /**
     * WeChat wrap, kept as a field because onNewIntent later asks it to query the result of the
     * order it created.
     */
    private AccountWXRechargeWrap wxRechargeWrap;


    /**
     * 启动 AccountRechargeActivity 的是否是从去秒杀过来的
     */
    private boolean isStartFromKill = false;
    /**
     * 标记是否从去秒杀启动的key
     */
    public final static String ACCOUNT_RECHARGE_START_ACTION = "account_recharge_start_action";

    /**
     * The order of steps matters. The inflater and progress dialog are set first, then initViews
     * finds the views and preselects Alipay, which needs the buttons to exist. The wraps are built
     * last; they are used only from click handlers and callbacks that run after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        progressDialog = new CustomProgressDialog(this, "充值中,请稍后!");
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent.
            isStartFromKill = intent.getBooleanExtra(ACCOUNT_RECHARGE_START_ACTION, false);
        }
        initViews();
        aliwayRechargeWrap = new AccountAliwayRechargeWrap(this, this, handler);
        wxRechargeWrap = new AccountWXRechargeWrap(this, this, handler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_recharge;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.account_recharge_view_title);
    }

    /**
     * 显示风火轮
     */
    public void showLoadingDialog() {
        // The isShowing check stops overlapping start callbacks from showing the dialog twice. The
        // matching check in stopLoadingDialog makes an extra end callback harmless.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 停止风火轮
     */
    public void stopLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * For each channel, both the whole row and its small button select that channel, so a tap
     * anywhere on the row switches the way. The submit button opens the confirm dialog only when
     * checkRechargeCountInput passes.
     */
    private void initViews() {
        accountRechargeEdit = (EditText) findViewById(R.id.account_recharge_input_box);

        alipayRechargeContainer = (RelativeLayout) findViewById(R.id.account_recharge_alipay_container);
        alipayRechargebtn = (Button) findViewById(R.id.account_recharge_alipay_choose_btn);
        wxRechargeContainer = (RelativeLayout) findViewById(R.id.account_recharge_wx_container);
        wxRechargeBtn = (Button) findViewById(R.id.account_recharge_wx_choose_btn);

        alipayRechargeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRechargeWayAli();
            }
        });
        alipayRechargebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRechargeWayAli();
            }
        });

        wxRechargeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRechargeWayWX();
            }
        });
        wxRechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRechargeWayWX();
            }
        });
        // 默认支付宝充值
        setRechargeWayAli();

        submitBtn = (Button) findViewById(R.id.send_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkRechargeCountInput()) {
                    showRechargeOptionDialog(SHOW_RECHARGE_CONFIRM_DIALOG);
                }

            }
        });

    }


    /**
     * Stores the way and swaps the two buttons' backgrounds so that only the chosen one uses the
     * selected drawable; setRechargeWayWX mirrors this.
     */
    private void setRechargeWayAli() {
        accountRechargeWay = ACCOUNT_RECHARGE_WAY_ALI;
        alipayRechargebtn.setBackgroundResource(R.drawable.activity_account_recharge_way_choose_btn_select_selector);
        wxRechargeBtn.setBackgroundResource(R.drawable.activity_account_recharge_way_choose_btn_selector);
    }

    private void setRechargeWayWX() {
        accountRechargeWay = ACCOUNT_RECHARGE_WAY_WX;
        wxRechargeBtn.setBackgroundResource(R.drawable.activity_account_recharge_way_choose_btn_select_selector);
        alipayRechargebtn.setBackgroundResource(R.drawable.activity_account_recharge_way_choose_btn_selector);
    }

    /**
     * 检测用户输入的充值金额是否合法
     */
    private boolean checkRechargeCountInput() {
        boolean isInuputRight = false;
        String rechargeCount = getRechargeCount();
        // Accepts only text that is non-empty, does not start with "0" and parses as an int. For
        // example, "" and "05" show the toast and put focus back in the box. "12a", or
        // "3000000000" (beyond int range), makes parseInt throw, and the method returns false
        // without a toast. "50" moves on to the way check.
        if (StringUtil.isEmpty(rechargeCount) || rechargeCount.startsWith("0")) {
            Toast.makeText(this, "充值金额填写有误!", Toast.LENGTH_SHORT).show();
            accountRechargeEdit.requestFocus();
            isInuputRight = false;
        } else {
            try {
                Integer.parseInt(rechargeCount);
            } catch (NumberFormatException e) {
                isInuputRight = false;
                return isInuputRight;
            }
            // -1 is the field's initial value, before initViews preselects Alipay.
            if (accountRechargeWay == -1) {
                SoftInputUtils.closeInput(this, accountRechargeEdit);
                Toast.makeText(this, "请选择充值方式", Toast.LENGTH_SHORT).show();
            } else {
                isInuputRight = true;
            }
        }
        return isInuputRight;
    }

    /**
     * 获取用户输入充值金额
     */
    private String getRechargeCount() {
        return accountRechargeEdit.getText().toString();
    }

    /**
     * 显示充值确认或充值成功对话框
     */
    private void showRechargeOptionDialog(final int showDialogType) {
        // For the confirm dialog, the keyboard is hidden before the dialog covers the input.
        if (showDialogType == SHOW_RECHARGE_CONFIRM_DIALOG) {
            SoftInputUtils.closeInput(this, accountRechargeEdit);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each call builds a new dialog and overwrites this field. The button listeners cancel
        // whatever dialog the field holds at the moment they are tapped.
        rechargeOptionDialog = builder.create();
        if (showDialogType == SHOW_RECHARGE_SUCCESS_DIALOG) {
            // The success dialog can't be closed with back or an outside tap, so the user must
            // choose OK to leave or the cancel button to stay.
            rechargeOptionDialog.setCancelable(false);
        }
        View confirmView = inflater.inflate(R.layout.activity_account_recharge_confirm_dialog, null);
        TextView rechargeCountTitle = (TextView) confirmView.findViewById(R.id.activity_account_recharge_dialog_title);
        TextView rechargeCountTip = (TextView) confirmView.findViewById(R.id.activity_account_recharge_tip);
        Button okBtn = (Button) confirmView.findViewById(R.id.activity_account_recharge_ok_btn);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.activity_account_recharge_cancel_btn);

        // Both texts read the input box at the moment of the call, so the success dialog shows
        // whatever amount is in the box then; "50" gives "充值金额 : 50元".
        if (showDialogType == SHOW_RECHARGE_CONFIRM_DIALOG) {
            if (accountRechargeWay == ACCOUNT_RECHARGE_WAY_ALI) {
                rechargeCountTitle.setText("支付宝充值");
            } else if (accountRechargeWay == ACCOUNT_RECHARGE_WAY_WX) {
                rechargeCountTitle.setText("微信充值");
            }

            rechargeCountTip.setText("充值金额 : " + accountRechargeEdit.getText().toString() + "元");
        } else if (showDialogType == SHOW_RECHARGE_SUCCESS_DIALOG) {
            if (isStartFromKill) {
                okBtn.setText("去秒杀");
            } else {
                okBtn.setText("我的钱包");
            }
            cancelBtn.setText("继续充值");
            rechargeCountTitle.setText("充值成功");
            rechargeCountTip.setText("充值金额 : " + accountRechargeEdit.getText().toString() + "元已入账");
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rechargeOptionDialog.cancel();
                // Confirm OK sends the raw input text, already accepted by
                // checkRechargeCountInput, to the wrap for the selected way. WeChat is tried only
                // when AppInstallUtil reports the client installed; otherwise a toast appears and
                // no order is created.
                if (showDialogType == SHOW_RECHARGE_CONFIRM_DIALOG) {
                    if (accountRechargeWay == ACCOUNT_RECHARGE_WAY_ALI) {
                        aliwayRechargeWrap.createPayOrderInfo(getRechargeCount());
                    } else if (accountRechargeWay == ACCOUNT_RECHARGE_WAY_WX) {
                        if (AppInstallUtil.isWeiXinInstalled(getApplicationContext())) {
                            wxRechargeWrap.createPayOrderInfo(getRechargeCount());
                        } else {
                            Toast.makeText(getApplicationContext(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (showDialogType == SHOW_RECHARGE_SUCCESS_DIALOG) {
                    // Success OK reports RESULT_OK to the caller and closes the screen, whichever
                    // label was shown.
                    setResult(RESULT_OK);
                    AccountRechargeActivity.this.finish();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. On the success dialog this keeps the screen open
                // for another recharge, with the previous amount still in the box.
                rechargeOptionDialog.cancel();

            }
        });
        // setView with zero spacing on all four sides lets the custom layout fill the dialog.
        rechargeOptionDialog.setView(confirmView, 0, 0, 0, 0);
        rechargeOptionDialog.show();
    }

    /**
     * Called by the active wrap when its order request starts. createOrderInfoEnd closes the same
     * dialog when the request ends, whatever the outcome.
     */
    @Override
    public void createOrderInfoStart() {
        showLoadingDialog();
    }

    @Override
    public void createOrderInfoEnd() {
        stopLoadingDialog();
    }

    /**
     * Success callback from the Alipay wrap; it opens the same success dialog as the WeChat path.
     */
    @Override
    public void alipayRechargeSuccess() {
        showRechargeOptionDialog(SHOW_RECHARGE_SUCCESS_DIALOG);
    }

    /**
     * Only intents flagged "wx_response" are handled, and result codes other than the three
     * checked here are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isWxResponse = intent.getBooleanExtra("wx_response", false);
            if (isWxResponse) {
                int resCode = intent.getIntExtra("wx_response_code", -1);
                // Code 0 means the WeChat client reported success. The check dialog is created
                // first so the wrap's wxResultCheckStart callback has a dialog to show; then the
                // server is queried with results shown.
                if (resCode == 0) {
                    //成功
                    if (wxRechargeWrap != null) {
                        // 准备等待框
                        initWxResultCheckDialog();
                        wxRechargeWrap.startCheckPayResult(true);
                    }
                } else if (resCode == BaseResp.ErrCode.ERR_COMM) {
                    //失败
                    Toast.makeText(getApplicationContext(), "充值失败", Toast.LENGTH_LONG).show();
                    // Passing false still sends the query when an order number exists, but the
                    // wrap then shows neither error toasts nor the success dialog.
                    if (wxRechargeWrap != null) {
                        wxRechargeWrap.startCheckPayResult(false);
                    }
                } else if (resCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    //取消
                    Toast.makeText(getApplicationContext(), "充值已取消", Toast.LENGTH_LONG).show();
                    if (wxRechargeWrap != null) {
                        wxRechargeWrap.startCheckPayResult(false);
                    }
                }
            }
        }
    }

    /**
     * Called by the WeChat wrap at the start and end of its query request. On the failure and
     * cancel paths the dialog may not exist yet, and then both calls do nothing.
     */
    @Override
    public void wxResultCheckStart() {
        showWxCheckResultDialog();
    }

    @Override
    public void wxResultCheckSuccess() {
        showRechargeOptionDialog(SHOW_RECHARGE_SUCCESS_DIALOG);
    }

    @Override
    public void wxResultCheckEnd() {
        stopWxCheckResultDialog();
    }

    /**
     * Created once and reused for later checks.
     */
    private void initWxResultCheckDialog() {
        if (wxResultCheckDialog == null) {
            wxResultCheckDialog = new CustomProgressDialog(this, "微信充值校验中,请稍后!");
        }
    }

    /**
     * 显示风火轮
     */
    public void showWxCheckResultDialog() {
        if (wxResultCheckDialog != null && !wxResultCheckDialog.isShowing()) {
            wxResultCheckDialog.show();
        }
    }

    /**
     * 停止风火轮
     */
    public void stopWxCheckResultDialog() {
        if (wxResultCheckDialog != null && wxResultCheckDialog.isShowing()) {
            wxResultCheckDialog.dismiss();
        }
    }
}
