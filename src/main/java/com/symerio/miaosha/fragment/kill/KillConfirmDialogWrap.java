/*
 * Shows the confirm dialog before a flash-sale grab and updates its price when a coupon is picked.
 * showConfirmKillDialog builds a new dialog and keeps its price, balance and coupon text views in
 * fields. It also fetches the wallet balance in the background and wires the coupon row, OK and
 * cancel buttons to the listener. After a coupon is chosen the host calls updateConfirmKillDialog,
 * or resetConfirmKillDialogGoodPrice to clear it. Both work on the views kept from the last show,
 * so showConfirmKillDialog has to run first.
 */
package com.symerio.miaosha.fragment.kill;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.MyBalanceBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;

import java.math.BigDecimal;

/**
 * 用途：秒杀确认 dialog 总管
 */
public class KillConfirmDialogWrap {

    /**
     * Receives the coupon-row tap and the OK tap. When it is null, the coupon row does nothing and
     * OK only closes the dialog.
     */
    private KillConfirmDialogWrapListener wrapListener;


    public KillConfirmDialogWrap(KillConfirmDialogWrapListener wrapListener) {

        this.wrapListener = wrapListener;

    }


    /**
     * Replaced on every show, so the view fields below always point at the latest dialog.
     */
    private AlertDialog dialog;

    private TextView goodPrice;

    private TextView userBalance;

    private TextView useCouponForKill;

    public void showConfirmKillDialog(Activity activity, LayoutInflater inflater, String killGoodTitle, String killGoodPrice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        View confirmView = inflater.inflate(R.layout.activity_kill_confirm_dialog, null);


        TextView goodTitle = (TextView) confirmView.findViewById(R.id.activity_kill_confirm_good_title);
        goodPrice = (TextView) confirmView.findViewById(R.id.activity_kill_confirm_good_price);
        userBalance = (TextView) confirmView.findViewById(R.id.activity_kill_confirm_user_balance);


        LinearLayout couponContainer = (LinearLayout) confirmView.findViewById(R.id.activity_kill_confirm_user_coupon_container);
        useCouponForKill = (TextView) confirmView.findViewById(R.id.activity_kill_confirm_user_coupon);

        // The balance request starts before the dialog is shown. Its reply fills userBalance
        // later, and until then the line keeps its layout text.
        refreshUserBalance(activity);

        goodTitle.setText(killGoodTitle);
        goodPrice.setText("￥" + killGoodPrice);

        couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrapListener != null) {
                    wrapListener.startMyCouponsActivity();
                }
            }
        });

        Button okBtn = (Button) confirmView.findViewById(R.id.activity_account_recharge_ok_btn);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.activity_account_recharge_cancel_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击开抢
                dialog.cancel();
                if (wrapListener != null) {
                    // true sends the grab itself; the coupon chosen in this dialog goes with it.
                    wrapListener.startKill(true);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消弹框
                dialog.cancel();
            }
        });


        // Zero spacing puts the custom layout flush against the dialog frame.
        dialog.setView(confirmView, 0, 0, 0, 0);
        dialog.show();
    }

    private void refreshUserBalance(Activity activity) {
        CommonRequestWrap userBalanceRequest = new CommonRequestWrap(activity,
                "/mine/balance/basic", null, true, new UserBalanceRequestWrapDelegateImpl());
        // Asynchronous request; the delegate below handles the reply.
        userBalanceRequest.getRequest();
    }


    private class UserBalanceRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

        @Override
        public void requestServerSuccess(CommonResponseBody responseBody) {
            MyBalanceBean mb = (MyBalanceBean) responseBody
                    .getResponseObject();

            // A null body object leaves both the balance line and the saved balance unchanged.
            if (mb != null && userBalance != null) {
                userBalance.setText("我的钱包 : " + mb.getBalance() + "元");


                UserInfoPreUtil uu = UserInfoPreUtil.getInstance();
                // Also stores the balance in the user preferences.
                uu.addUserBalance(mb.getBalance());
            }
        }

    }

    /**
     * couponSelected is the coupon amount and killGoodPrice the original price as a decimal
     * string. A non-numeric price makes new BigDecimal throw NumberFormatException.
     */
    public void updateConfirmKillDialog(float couponSelected, int useCouponIdFromKill, String killGoodPrice) {

        useCouponForKill.setText("￥" + couponSelected);

        BigDecimal originalDecimal = new BigDecimal(killGoodPrice);
        // Float.toString keeps the short decimal form, so 5.5f becomes "5.5" and the subtraction
        // is exact: "19.9" minus 5.5 gives 14.4.
        BigDecimal couponDecimal = new BigDecimal(Float.toString(couponSelected));

        float offSet = originalDecimal.subtract(couponDecimal).floatValue();
        // A coupon larger than the price shows ￥0.0 instead of a negative price; for example "9.9"
        // minus 20 gives -10.1, which is clamped to 0.
        if (offSet < 0) {
            offSet = 0;
        }

        goodPrice.setText("￥" + offSet);

    }

    public void resetConfirmKillDialogGoodPrice(String killGoodPrice) {
        // Before any show, goodPrice is null and this does nothing.
        if (goodPrice != null) {
            useCouponForKill.setText("请选择优惠券");
            goodPrice.setText("￥" + killGoodPrice);
        }
    }

    //点击 跳转到我的优惠券界面 或者 开抢
    public interface KillConfirmDialogWrapListener {
        void startMyCouponsActivity();


        /**
         * The OK button always passes true.
         */
        void startKill(boolean needKillAction);
    }


}
