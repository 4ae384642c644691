/*
 * Runs the balance withdrawal form. The screen shows the stored balance and prefills the last
 * saved Alipay account. The SMS button first fetches a token and salt, then requests a code for
 * the stored phone through FetchSMSCode; these callbacks arrive on this activity as delegate.
 * Submitting runs checkInput, then a confirm dialog, then a JSON POST to /mine/balance/withdraw.
 * WithDrawRequestWrapDelegate either saves the account, sets RESULT_OK and finishes, or sends the
 * error code to showFailedMessage. A single progress dialog is shared by the SMS flow and the
 * withdrawal request.
 */
package com.symerio.miaosha.fragment.my;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.WithDrawResponseBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.fragment.login.FetchSMSCode;
import com.symerio.miaosha.fragment.login.FetchSendSMSToken;
import com.symerio.miaosha.ui.CustomProgressDialog;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;

import java.util.HashMap;

/**
 * 提现界面
 *
 */
public class WithdrawFormActivity extends TopBarBaseActivity
        implements FetchSendSMSToken.FetchSendSMSTokenDelegate, FetchSMSCode.FetchSMSCodeDelegate {
    private EditText aliAccountET;
    private EditText moneyAmountET;
    private EditText smsCodeET;
    private Button submitBtn;
    private AlertDialog dialog;
    private CustomProgressDialog progressDialog;
    private LayoutInflater inflater;
    /**
     * Shows the balance read from UserInfoPreUtil, which checkInput also uses as the upper limit
     * for the amount.
     */
    private TextView accountMoneyTV; // 可提现金额

    private FetchSendSMSToken fetchSendSMSToken;
    private FetchSMSCode fetchSMSCode;
    private Button fetchSMSCodeBtn;
    private Handler handler;
    /**
     * curToken, curSalt and userPhone are set only in fetchSendSMSTokenSuccess and are read by
     * requestSMSCode. Before the first successful token fetch they are null.
     */
    private String curToken;
    private String curSalt;
    private String userPhone;
    /**
     * Written only by showFailedMessage; it holds the last error text that was shown.
     */
    String toastMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchSendSMSToken = new FetchSendSMSToken(this, this);
        fetchSMSCode = new FetchSMSCode(this, this);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_form;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.withdraw_topbar_title);
    }

    private void initViews() {
        progressDialog = new CustomProgressDialog(this, getResources().getString(R.string.withdraw_progress_dialog_sms_code_msg));
        this.accountMoneyTV = (TextView) findViewById(R.id.account_money);
        float balance = UserInfoPreUtil.getInstance().getUserBalance();
        // A float is concatenated directly, so a balance of 10 displays as "10.0元" and 12.5
        // displays as "12.5元".
        this.accountMoneyTV.setText(balance + "元");
        this.aliAccountET = (EditText) findViewById(R.id.ali_account_input_box);
        this.moneyAmountET = (EditText) findViewById(R.id.withdraw_amount_input_box);
        this.smsCodeET = (EditText) findViewById(R.id.sms_code_input_box);
        UserInfoPreUtil userPreUtil = UserInfoPreUtil.getInstance();
        String alipayCount = userPreUtil.getUserAlipayCount();
        // The account saved by an earlier successful withdrawal prefills the field, and the user
        // can still edit it.
        if (!StringUtil.isEmpty(alipayCount)) {
            this.aliAccountET.setText(alipayCount);
        }
        initSendSmsCodeBtn();
        this.submitBtn = (Button) findViewById(R.id.send_btn);
        this.submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    showConfirmSubmitInfoDialog();
                }
            }
        });
    }

    private void initSendSmsCodeBtn() {
        this.fetchSMSCodeBtn = (Button) findViewById(R.id.send_sms_code_btn);
        this.fetchSMSCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click only starts the token fetch; the SMS code itself is requested later from
                // fetchSendSMSTokenSuccess.
                fetchSendSMSToken.fetchToken();
            }
        });
        // FetchSMSCode receives the button and a Handler created here on the activity's thread.
        this.fetchSMSCode.setSendSmsCodeBtn(this.fetchSMSCodeBtn);
        this.handler = new Handler();
        this.fetchSMSCode.setHandler(handler);
    }

    /**
     * Fields are checked in screen order. Validation stops at the first failure, shows a toast,
     * moves focus to that field and returns false.
     */
    private boolean checkInput() {
        boolean isPass = false;
        String alipayCount = aliAccountET.getText().toString();
        if (!StringUtil.isValidEmailFormat(alipayCount) && !StringUtil.isValidPhoneFormat(alipayCount)) {
            Toast.makeText(WithdrawFormActivity.this, "支付宝账号格式不正确，请确认后重试", Toast.LENGTH_LONG).show();
            aliAccountET.requestFocus();
        } else {
            String amountStr = this.moneyAmountET.getText().toString();
            if (StringUtil.isEmpty(amountStr)) {
                Toast.makeText(WithdrawFormActivity.this, "提现金额不正确，请确认后重试", Toast.LENGTH_LONG).show();
                moneyAmountET.requestFocus();
            } else {
                try {
                    // The amount must be a whole number. For example, "12.5" throws
                    // NumberFormatException and shows the invalid-amount toast, and "0" is
                    // rejected by the minimum check.
                    int val = Integer.parseInt(amountStr);
                    if (val <= 0) {
                        Toast.makeText(WithdrawFormActivity.this, "提现金额最低为1元，请确认后重试", Toast.LENGTH_LONG).show();
                        moneyAmountET.requestFocus();
                        return isPass;
                    }
                    float balance = UserInfoPreUtil.getInstance().getUserBalance();
                    // An int is compared with the float balance. With a balance of 10.5, "11" is
                    // rejected and "10" passes.
                    if (val > balance) {
                        Toast.makeText(WithdrawFormActivity.this, "提现金额不能大于账户余额，请确认后重试", Toast.LENGTH_LONG).show();
                        moneyAmountET.requestFocus();
                        return isPass;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(WithdrawFormActivity.this, "提现金额不正确，请确认后重试", Toast.LENGTH_LONG).show();
                    moneyAmountET.requestFocus();
                    return isPass;
                }
                // The code is only required to have at least four characters; its real value is
                // checked by the server.
                if (this.smsCodeET.getText().length() < 4) {
                    Toast.makeText(WithdrawFormActivity.this, "验证码不正确，请确认后重试", Toast.LENGTH_LONG).show();
                    smsCodeET.requestFocus();
                } else {
                    isPass = true;
                }
            }
        }
        return isPass;
    }

    /**
     * 提交提现信息确认窗口
     */
    private void showConfirmSubmitInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        View confirmView = inflater.inflate(R.layout.activity_with_draw_confirm_dialog, null);
        TextView alipayCountTip = (TextView) confirmView.findViewById(R.id.activity_with_draw_alipay_count_tip);
        TextView withDrawCountTip = (TextView) confirmView.findViewById(R.id.activity_with_draw_count_tip);
        Button okBtn = (Button) confirmView.findViewById(R.id.activity_with_draw_ok_btn);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.activity_with_draw_cancel_btn);
        alipayCountTip.setText("账户 : " + aliAccountET.getText().toString());
        withDrawCountTip.setText("金额 : " + moneyAmountET.getText().toString() + " 元");
        // 确定按钮监听
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent before the dialog closes. Input was validated before this
                // dialog opened, so the parseInt in submitWithDrawRequest sees a valid integer.
                submitWithDrawRequest();
                dialog.cancel();
            }
        });
        // 取消按钮监听
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setView(confirmView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 提交 提现信息
     */
    private void submitWithDrawRequest() {
        // Submit stays disabled until the failure path in showFailedMessage enables it again,
        // which blocks double submission. On success the activity finishes.
        submitBtn.setEnabled(false);
        showProgress();
        RequestParams params = new RequestParams();
        // The RequestParams are empty; the data is sent as the JSON body passed to postRequest.
        CommonRequestWrap withdrawRequest = new CommonRequestWrap(this, "/mine/balance/withdraw", params, true,
                new WithDrawRequestWrapDelegate());
        HashMap<String, Object> jsonMap = new HashMap<String, Object>();
        int amount = Integer.parseInt(this.moneyAmountET.getText().toString());
        jsonMap.put("alipayAccount", this.aliAccountET.getText().toString());
        // The amount is stored as an Integer, so it is serialized as a JSON number, for example
        // "amount":10, rather than as a string.
        jsonMap.put("amount", amount);
        jsonMap.put("smsCode", smsCodeET.getText().toString());
        Gson gson = new Gson();
        String postJson = gson.toJson(jsonMap, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        withdrawRequest.postRequest(postJson);
    }

    /**
     * 对code码进行处理 显示错误信息
     *
     * @param code
     */
    private void showFailedMessage(final String action, final String code) {
        // Only withdrawal failures use this action tag, and they re-enable submit. Any other
        // action, such as the null sent when the phone is empty, re-enables the SMS button and
        // shows the code text as given.
        if ("REGISTER_WITHDRAW_URL".equals(action)) {
            // An unknown code is shown as the code itself.
            if ("40001".equals(code) || "40012".equals(code)) {
                // 请求参数有误
                toastMsg = "亲，网络不给力哦，请调整后重试";
            } else if ("40011".equals(code)) {
                // 验证码失效
                toastMsg = "亲，短信验证码已经失效了，请获取短信验证码后重试";
            } else if ("40013".equals(code)) {
                // 提现金额不能大于现有余额
                toastMsg = "亲，提现金额不能大于现有余额";
            } else if ("50001".equals(code) || "50002".equals(code)) {
                // 服务器内部错误
                toastMsg = "亲，服务器开小差了，请稍后再试";

            } else {
                toastMsg = code;
            }
            // The progress dialog is closed before the toast, and submit is enabled again so the
            // user can correct the input and retry.
            stopProgressDialog();
            submitBtn.setEnabled(true);
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            stopProgressDialog();
            fetchSMSCodeBtn.setEnabled(true);
            Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(true); // 允许后退键结束Dialog消息
            progressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void fetchSendSMSTokenStart() {
        // The progress dialog opens when the token fetch starts. It closes in
        // fetchSendSMSTokenFailure, on the empty-phone path, or in fetchSMSCodeEnd.
        showProgress();
    }

    @Override
    public void fetchSendSMSTokenSuccess(String token, String salt) {
        // The phone is read from stored user info rather than from a field on the form, and the
        // code is sent to that number.
        this.userPhone = UserInfoPreUtil.getInstance().getUserPhone();
        this.curSalt = new String(salt);
        this.curToken = new String(token);
        if (StringUtil.isEmpty(this.userPhone)) {
            stopProgressDialog();
            // The progress dialog has already been closed above; the second close inside
            // showFailedMessage does nothing because of its isShowing guard.
            showFailedMessage(null, "手机号码不正确");
        } else {
            requestSMSCode();
        }
    }

    @Override
    public void fetchSendSMSTokenFailure() {
        stopProgressDialog();
        Toast.makeText(this, R.string.activity_register_get_security_code_failure_tip, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void fetchSendSMSTokenEnd() {

    }

    @Override
    public void fetchSMSCodeSuccess(CommonResponseBody responseBody) {
    }

    @Override
    public void fetchSMSCodeEnd() {
        // The progress dialog opened at token start is closed when the SMS-code request ends.
        stopProgressDialog();
    }

    @Override
    public View.OnClickListener getClickFinish() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawFormActivity.this.finish();
            }
        };
    }

    @Override
    public View.OnClickListener getClickRequestSMSCode() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the phone, salt and token kept from the last successful token fetch; if
                // none has succeeded yet, these values are null.
                requestSMSCode();
            }

        };
    }

    private void requestSMSCode() {
        this.fetchSMSCode.requestSMSCode(this.userPhone, this.curSalt, this.curToken);
    }

    /**
     * Handles the result of the withdrawal POST started in submitWithDrawRequest.
     */
    private class WithDrawRequestWrapDelegate extends CommonRequestWrapDelegateAbstractImpl {

        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            // The cast assumes the response object is a WithDrawResponseBean. When it is null, no
            // server message is shown, but the rest of the success steps still run.
            WithDrawResponseBean bean = (WithDrawResponseBean) responseBody.getResponseObject();
            if (bean != null) {
                Toast.makeText(WithdrawFormActivity.this, bean.getResultMessage(), Toast.LENGTH_LONG).show();
            }
            stopProgressDialog();
            // 保存这次提现的支付宝账号
            UserInfoPreUtil userPreUtil = UserInfoPreUtil.getInstance();
            // Saving the account here is what lets initViews prefill it on the next visit.
            userPreUtil.addUserAlipayCount(aliAccountET.getText().toString());
            // RESULT_OK lets the calling screen know that a withdrawal went through.
            WithdrawFormActivity.this.setResult(RESULT_OK);
            WithdrawFormActivity.this.finish();

        }

        @Override
        public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
            String errorCode = errorBean.getCode();
            // The action tag sends the error through the withdrawal branch, which maps known codes
            // to messages and re-enables submit.
            showFailedMessage("REGISTER_WITHDRAW_URL", errorCode);
        }

    }

}
