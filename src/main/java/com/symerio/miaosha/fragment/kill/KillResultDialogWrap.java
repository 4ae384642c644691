/*
 * Runs a flash-sale attempt and reports its outcome in a non-cancelable dialog. startKill opens
 * the dialog, then either PUTs the kill request (with an optional coupon) or goes straight to
 * polling. Polling posts delayed GET requests on the given Handler to the confirm endpoint. Each
 * answer is classified in handleConfirmResult: success, failure, or another retry. Every outcome
 * ends by swapping a one- or two-button view into the dialog's result container, or by opening
 * another screen. startKill must run first, because every result view is placed inside the dialog
 * content it creates.
 */
package com.symerio.miaosha.fragment.kill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.bean.kill.ConfirmKillResultBean;
import com.symerio.miaosha.fragment.my.AccountRechargeActivity;
import com.symerio.miaosha.fragment.my.OrdersActivity;

import java.util.HashMap;

public class KillResultDialogWrap {
	
	/**
	 * Retry limit compared against confirmTime. Together with the first poll, this allows six
	 * confirm requests in total.
	 */
	private final int CONFIRM_KILL_RESULT_MAX_TIMES = 5;
	
	private int killId;
	private Activity activity;
	private AlertDialog killResultDialog;
	private View dialogContentView;
	private int useCouponIdFromKill;
	private Handler handler;
	private LayoutInflater inflater;
	
	/**
	 * Count of unresolved polls so far. The value 0 also selects the short 500 ms delay for the
	 * first poll.
	 */
	private int confirmTime = 0;
	
	public KillResultDialogWrap (Activity activity, Handler handler, LayoutInflater inflater){
		this.activity = activity;
		this.handler = handler;
		this.inflater = inflater;
	}
	
	/**
	 * needKillAction true: PUT the kill request and poll only after it succeeds. False: poll the
	 * confirm endpoint for a kill already submitted. The dialog is shown first so any result has a
	 * container to go into.
	 */
	public void startKill(boolean needKillAction, int killId, int useCouponIdFromKill){
		this.killId = killId;
		this.useCouponIdFromKill = useCouponIdFromKill;
		this.showKillResultDialog();
		if (needKillAction) {
			requestResult();
		}
		else {
			this.confirmKillResult();
		}
	}
	
	private void showKillResultDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		this.killResultDialog = builder.create();
		this.dialogContentView = this.inflater.inflate(R.layout.activity_kill_result_for_dialog, null);
		this.killResultDialog.setView(this.dialogContentView, 0, 0, 0, 0);
		// Not cancelable, so the dialog closes only through cancelDialog, called from the result
		// buttons or after opening another screen.
		this.killResultDialog.setCancelable(false);
		this.killResultDialog.show ();
	}
	
	private void cancelDialog() {
		// The guard makes cancelDialog a no-op when the dialog is missing or already dismissed, so
		// repeated button taps do nothing harmful.
		if(this.killResultDialog != null && this.killResultDialog.isShowing()) {
			this.killResultDialog.cancel();
		}
	}

	public int getKillId() {
		return killId;
	}
	
	private void requestResult() {
		RequestParams params = new RequestParams();
		// For killId 42 the path is "/kills/42/kill".
		CommonRequestWrap killRequest = new CommonRequestWrap(activity, "/kills/" + getKillId()  + "/kill", 
				params, true, new KillRequestWrapDelegateImpl());
		// Without a coupon the PUT body stays null. With couponId 7 it becomes {"couponId":"7"}.
		String putData = null;
		if (useCouponIdFromKill > 0) {
			HashMap<String,String> jsonObj = new HashMap<String,String>();
			jsonObj.put("couponId", String.valueOf(useCouponIdFromKill)); 
			Gson gson = new Gson();  
			putData = gson.toJson(jsonObj);
			System.out.println("\r\n\r\n start kill json : " + putData);
		}
		killRequest.putRequest(putData);
	}
	
	// 首次确认延迟500毫秒，之后每次重试延迟3秒
	private void confirmKillResult() {
		// Each call schedules exactly one poll. The retry chain continues only through
		// handleConfirmResult. With five retries, the waits before the polls add up to 500 + 5 ×
		// 3000 = 15,500 ms, plus request time.
		this.handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				CommonRequestWrap confirmRequest = new CommonRequestWrap(activity, "/kills/" + getKillId()  + "/confirm", 
						params, true, new ConfirmKillResultRequestWrapDelegateImpl());
				confirmRequest.getRequest();
			}
		}, confirmTime == 0? 500 : 3000);
	}
	
	/**
	 * Outcomes of the kill PUT. Success starts polling; every failure writes a message into the
	 * one-button dialog and no polling happens.
	 */
	private class KillRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			confirmKillResult();
		}
		
		@Override
		public void requestServerNetWorkError() {
			ConfirmKillResultBean failureBean = generateConfirmKillResultBeanWithFailureResult("无法连接到服务器，请检查网络后再试~");
			showDialogWithOkBtn(failureBean);
		}
		
		@Override
		public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
			String resultCode = errorBean.getCode();
			String resultStr = null;
			// Only two server codes get dedicated coupon messages. Any other code is shown raw,
			// e.g. code 500 gives "错误信息码（500)".
			if ("40401".equals(resultCode)) {
				resultStr = "无效的优惠券";
			}
			else if ("40402".equals(resultCode)) {
				resultStr = "优惠券冻结失败";
			}
			else {
				resultStr = "错误信息码（" + errorBean.getCode() + ")";
			}
			ConfirmKillResultBean failureBean = generateConfirmKillResultBeanWithFailureResult(resultStr);
			showDialogWithOkBtn(failureBean);
		}
		
		@Override
		public void requestServerResponseError(Context cxt) {
			ConfirmKillResultBean failureBean = generateConfirmKillResultBeanWithFailureResult("无法连接到服务器，请检查网络后再试~");
			showDialogWithOkBtn(failureBean);
		}
	}
	
	/**
	 * Only the description is set, which is the only field showDialogWithOkBtn reads.
	 */
	private ConfirmKillResultBean generateConfirmKillResultBeanWithFailureResult(String failureResult) {
		ConfirmKillResultBean bean = new ConfirmKillResultBean();
		bean.setKillResultDesc(failureResult);
		return bean;
	}
	
	/**
	 * Outcomes of one confirm poll. Every callback ends in handleConfirmResult, with errors passed
	 * as null.
	 */
	private class ConfirmKillResultRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// Assumes the response body was parsed into a ConfirmKillResultBean.
			ConfirmKillResultBean bean = (ConfirmKillResultBean) responseBody.getResponseObject();
			handleConfirmResult(bean);
		}
		
		@Override
		public void requestServerNetWorkError() {
			handleConfirmResult(null);
		}
		
		@Override
		public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
			handleConfirmResult(null);
		}
		
		@Override
		public void requestServerResponseError(Context cxt) {
			handleConfirmResult(null);
		}
		
		private void handleConfirmResult(ConfirmKillResultBean bean){
			// Confirmation is polled at most six times: the first poll plus five retries. A success
			// or failure counts on any of them; a sixth unresolved answer, whether pending or an
			// error, ends in the generic "not successful" dialog.
			// A null bean (network, server or response error) counts as result 0, so errors are
			// retried like a still-pending result rather than failing at once.
			int result = bean == null ? 0 : bean.getKillResult();
			if (confirmTime < CONFIRM_KILL_RESULT_MAX_TIMES || result == 1 || result == 2){
				switch(result) {
				case 1:
					showKillSuccessConfirmDialog(bean);
					break;
				case 2:
					showKillFailureConfirmDialog (bean);
					break;
				default:
					// Trace: a pending answer at confirmTime 4 raises it to 5 and schedules
					// another poll in 3 s. A pending answer at 5 fails the test above and shows
					// the final apology.
					confirmTime++;
					confirmKillResult();
					break;
				}
			}
			else {
				ConfirmKillResultBean failureBean = generateConfirmKillResultBeanWithFailureResult("很抱歉，您没有秒杀成功，请再接再厉~");
				showDialogWithOkBtn(failureBean);
			}
		}
	}
	
	private void showKillSuccessConfirmDialog (ConfirmKillResultBean bean) {
		// An orderStatus above 100 gets the two-button dialog with a "view order" action.
		// Otherwise the purchase page opens with the buy URL, the daifuAccount value and the kill
		// id, and the dialog is dismissed.
		if (bean.getOrderStatus() > 100){
			showDialogWithOkAndCancelBtn(bean);
		}
		else {
			Toast.makeText(this.activity, "恭喜您，秒杀成功！请确认订单信息", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(activity, TxxWebViewActivity.class);
			intent.putExtra("txx_action_bean", 
					TxxWebViewActionBean.generateForKillActionBean(bean.getUrlToBuy(), bean.getDaifuAccount(), 
							String.valueOf(getKillId()), null, null));
			activity.startActivity (intent);
			this.cancelDialog();
		}
	}

	/**
	 * Code 6 uses the two-button layout; since killResult is 2 here, that layout offers a
	 * recharge. Codes 0–5 and 7 show the description with one button. Any other code leaves the
	 * dialog content unchanged.
	 */
	private void showKillFailureConfirmDialog (ConfirmKillResultBean bean) {
		switch(bean.getKillResultCode()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			showDialogWithOkBtn (bean);
			break;
		case 6:
			showDialogWithOkAndCancelBtn (bean);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The description text and OK action depend on killResult. A value of 1 shows the order
	 * description and opens the orders list at page index 0. A value of 2 shows the result
	 * description and opens account recharge. Cancel only closes the dialog.
	 */
	private void showDialogWithOkAndCancelBtn (ConfirmKillResultBean bean) {
		LinearLayout resultContainer = (LinearLayout) this.dialogContentView.findViewById (R.id.result_container);
		View failedView = inflater.inflate(R.layout.activity_kill_result_confirm_dialog_with_two_btn, null);
		TextView description = (TextView) failedView.findViewById (R.id.activity_kill_result_description);
		Button okBtn = (Button) failedView.findViewById (R.id.activity_kill_result_ok_btn);
		Button cancelBtn = (Button) failedView.findViewById (R.id.activity_kill_result_cancel_btn);
		
		if (bean.getKillResult() == 1) {
			description.setText(bean.getOrderDescription());
			okBtn.setText("查看订单");
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, OrdersActivity.class);
					intent.putExtra("order_cur_show_page_index", 0);
					activity.startActivity(intent);
					cancelDialog();
				}
			});
			
		}
		else if (bean.getKillResult() == 2) {
			description.setText(bean.getKillResultDesc());
			okBtn.setText("去充值");
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, AccountRechargeActivity.class);
					intent.putExtra("account_recharge_start_action", true);
					activity.startActivity(intent);
					cancelDialog();
				}
			});
		}
		
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Clearing the container first means a later result replaces the view already shown
		// instead of stacking under it.
		resultContainer.removeAllViews();
		resultContainer.addView(failedView, lp);
	}
	
	/**
	 * Shows killResultDesc with a single button that closes the dialog. Both failures built here
	 * and server-supplied failure beans use this view.
	 */
	private void showDialogWithOkBtn (ConfirmKillResultBean bean) {
		LinearLayout resultContainer = (LinearLayout) this.dialogContentView.findViewById (R.id.result_container);
		View failedView = inflater.inflate(R.layout.activity_kill_result_confirm_dialog_with_one_btn, null);
		TextView description = (TextView) failedView.findViewById (R.id.activity_kill_result_description);
		Button okBtn = (Button) failedView.findViewById (R.id.activity_kill_result_ok_btn);
		
		description.setText(bean.getKillResultDesc());
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		resultContainer.removeAllViews();
		resultContainer.addView(failedView, lp);
	}
}
