/*
 * Runs a flash-sale kill attempt for one kill id and shows the outcome in the page's result
 * container. onCreate checks for a stored access key and a kill id in the intent, then either
 * sends the kill request or goes straight to confirming. A successful kill request leads into
 * confirmKillResult, which polls the confirm endpoint through the Handler. Each answer passes
 * through handleConfirmResult, which retries while the result is pending and under the cap, or
 * hands the bean to the success or failure display. Every display method replaces the container's
 * children, so only the latest result view stays on screen.
 */
package com.symerio.miaosha.fragment.kill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.bean.kill.ConfirmKillResultBean;
import com.symerio.miaosha.fragment.my.AccountRechargeActivity;
import com.symerio.miaosha.fragment.my.OrdersActivity;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.HashMap;
import java.util.Map;

public class KillsResultActivity extends TopBarBaseFragmentActivity {

	/* 是否需要有秒杀动作。有的本页面出现，是已经秒杀结束，直接确认秒杀结果 */
	public static final String KILL_ID = "kill_id";
	public static final String IS_NEED_KILL_ACTION = "is_need_kill_action";

	/* 确认秒杀最大次数 */
	private final int CONFIRM_KILL_RESULT_MAX_TIMES = 5;
	/**
	 * Counts pending confirm answers so far; it picks the poll delay in confirmKillResult and is
	 * compared with CONFIRM_KILL_RESULT_MAX_TIMES.
	 */
	private int confirmTime = 0;

	/**
	 * -1 means no id was given, and isParamsValid rejects it.
	 */
	private int killId = -1;
	private boolean needKillAction;

	private Handler handler = new Handler();

	/* 重写Activity的回调方法 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_kill_result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		NoTopBar();
		super.onCreate(savedInstanceState);

		TextView titleTextView = (TextView) this.findViewById(R.id.title);
		titleTextView.setText(R.string.fragment_kill_result_title);

		// isParamsValid is only reached after the login check, and it is what fills killId and
		// needKillAction, so the last two branches read the values it loaded.
		if (!isLogin()) {
			this.back("未登录用户无法秒杀");
		} else if (!isParamsValid()) {
			this.back("秒杀参数异常");
		} else if (this.needKillAction) {
			requestResult();
		} else {
			confirmKillResult();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A confirm poll still waiting to run is dropped with the page.
		handler.removeCallbacksAndMessages(null);
	}

	/* 判断是否已经登录 */
	private boolean isLogin() {
		ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();
		String accessKey = psip.getAccessKey();

		// An empty access key counts as not logged in.
		return !StringUtil.isEmpty(accessKey);
	}

	/* 判断参数是否合法 */
	private boolean isParamsValid() {
		boolean result = false;
		Intent data = this.getIntent();
		if (data != null) {
			// Missing extras fall back to -1, false and -1, so an intent without a kill id fails
			// validation and one without the flag goes to confirmation only.
			killId = data.getIntExtra(KILL_ID, -1);
			needKillAction = data.getBooleanExtra(IS_NEED_KILL_ACTION, false);
			useCouponIdFromKill  = data.getIntExtra("my_coupon_id_selected_for_kill", -1);
		}

		// Only the kill id is checked; the coupon id may stay -1, meaning no coupon was chosen.
		result = killId != -1;

		return result;
	}

	/* 销毁本页面 */
	private void back(String tip) {
		// Shows the reason and closes the page before any request is sent.
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
		this.finish();
	}

	/** 开始秒杀的请求 */
	/* 该值表示开始秒杀的时候，前端是不是选择了一张优惠券。选择了，这个值就大于0；没选择，就不大于0 */
	private int useCouponIdFromKill;

	private void requestResult() {
		RequestParams rq = new RequestParams();
		// Sends a PUT to /kills/{id}/kill; kill id 42, for example, gives "/kills/42/kill". The
		// delegate class routes the outcome.
		CommonRequestWrap killRequest = new CommonRequestWrap(this, "/kills/"
				+ killId + "/kill", rq, true,
				new KillRequestWrapDelegateImpl());
		
		String putData = null;
		// A JSON body is built only when a coupon was chosen: coupon 12 gives {"couponId":"12"}.
		// With no coupon, putData stays null.
		if (useCouponIdFromKill > 0){
			Map<String,String> jsonObj = new HashMap<String,String>();
			jsonObj.put("couponId", String.valueOf(useCouponIdFromKill));
			
			Gson gson = new Gson();
			
			putData = gson.toJson(jsonObj);
			System.out.println("\r\n\r\n start kill json : " + putData);
		}
		killRequest.putRequest(putData);
	}

	/* 秒杀请求的 处理者 */
	private class KillRequestWrapDelegateImpl extends
			CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// The server accepted the kill but the result is not known yet, so confirm polling
			// starts.
			confirmKillResult();
		}

		@Override
		public void requestServerNetWorkError() {
			ConfirmKillResultBean failureBean = generateConfirmKillResultBeanWithFailureResult("无法连接到服务器，请检查网络后再试~");
			showDialogWithOkBtn(failureBean);
		}

		@Override
		public void requestServerFailure(Context cxt,
				CommonResponseErrorBean errorBean) {
			// Two coupon codes get their own message; any other code is shown as it is, so 50000
			// becomes 错误信息码（50000）.
			String resultCode = errorBean.getCode();
			String resultStr = "";
			if ("40401".equals(resultCode)) {
				resultStr = "无效的优惠券";
			} else if ("40402".equals(resultCode)) {
				resultStr = "优惠券冻结失败";
			} else {
				resultStr = "错误信息码（"	+ errorBean.getCode() +")";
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

	/** 确认秒杀结果 */
	private void confirmKillResult() {
		// Each call schedules one GET to /kills/{id}/confirm: 500 ms after the first call while
		// confirmTime is 0, and 3000 ms on every retry.
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RequestParams rq = new RequestParams();
				CommonRequestWrap confirmRequest = new CommonRequestWrap(
						KillsResultActivity.this, "/kills/" + killId
								+ "/confirm", rq, true,
						new ConfirmKillResultRequestWrapDelegateImpl());
				confirmRequest.getRequest();
			}
		}, confirmTime == 0 ? 500 : 3000);
	}

	/* 确认秒杀结果请求 */
	private class ConfirmKillResultRequestWrapDelegateImpl extends
			CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// The cast relies on the response object of the confirm request being a
			// ConfirmKillResultBean.
			handleConfirmResult((ConfirmKillResultBean) responseBody
					.getResponseObject());
		}

		@Override
		public void requestServerNetWorkError() {
			// Network, server and response errors all go in as a null bean, so they are treated
			// like a pending answer and use up a retry rather than ending polling.
			handleConfirmResult(null);
		}

		@Override
		public void requestServerFailure(Context cxt,
				CommonResponseErrorBean errorBean) {
			handleConfirmResult(null);

		}

		@Override
		public void requestServerResponseError(Context cxt) {
			handleConfirmResult(null);
		}

		/* 处理秒杀结果请求返回后的信息 */
		private void handleConfirmResult(ConfirmKillResultBean bean) {
			// A null bean maps to 0, which falls into the retry branch; 1 shows success and 2
			// shows failure.
			int result = bean == null ? 0 : bean.getKillResult();
			/* 确认次数小于最大限制，继续确认；最后一次的成功或失败结果同样生效 */
			if (confirmTime < CONFIRM_KILL_RESULT_MAX_TIMES || result == 1 || result == 2) {
				switch (result) {
				case 1: {
					showKillSuccessConfirmDialog(bean);
					break;
				}
				case 2: {
					showKillFailureConfirmDialog(bean);
					break;
				}
				default: {
					// confirmTime starts at 0 and the cap is 5, so at most six confirm requests go
					// out: five that can retry and one whose pending answer ends in the failure
					// dialog.
					confirmTime++;
					confirmKillResult();
				}
				}
			} else {
				ConfirmKillResultBean failureBean = generateConfirmKillResultBeanWithFailureResult("很抱歉，您没有秒杀成功，请再接再厉~");
				showDialogWithOkBtn(failureBean);
			}
		}
	}

	/* 使用确认秒杀结果请求返回后产生的无结果数据。 */
	private ConfirmKillResultBean generateConfirmKillResultBeanWithFailureResult(
			String failureResult) {
		// Only the description is set; showDialogWithOkBtn reads nothing else, so the other fields
		// can stay at their defaults.
		ConfirmKillResultBean bean = new ConfirmKillResultBean();
		bean.setKillResultDesc(failureResult);

		return bean;
	}

	/* 展示秒杀成功的提示框 */
	private void showKillSuccessConfirmDialog(ConfirmKillResultBean bean) {
		// An order status above 100 gets the two-button view with the order description. Otherwise
		// the web view opens with the buy URL, the daifu account and the kill id, and this page
		// closes.
		if (bean.getOrderStatus() > 100) {
			this.showDialogWithOkAndCancelBtn(bean);
		} else {
			/* 弹出提示，通知用户已经秒杀成功 */
			Toast.makeText(this, "恭喜您，秒杀成功！请确认订单信息", Toast.LENGTH_LONG).show();
			/** 显示秒杀成功页面 */
			Intent intent = new Intent();
			intent.setClass(this, TxxWebViewActivity.class);
			intent.putExtra("txx_action_bean",
					TxxWebViewActionBean.generateForKillActionBean(bean.getUrlToBuy(), bean.getDaifuAccount(), String.valueOf(killId), null, null));
			startActivity(intent);
			
			finish();
		}

	}

	/* 弹出秒杀失败的提示框 */
	private void showKillFailureConfirmDialog(
			ConfirmKillResultBean bean) {
		// Result codes 0 to 5 and 7 get a single OK button that closes the page. Code 6 gets the
		// two-button view, where a killResult of 2 turns the OK button into a recharge link.
		switch (bean.getKillResultCode()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7: {
			this.showDialogWithOkBtn(bean);
			break;
		}
		case 6: {
			this.showDialogWithOkAndCancelBtn(bean);
			break;
		}
		}
	}

	/** 展示秒杀结果框 */
	private void showDialogWithOkAndCancelBtn(
			ConfirmKillResultBean bean) {
		// The OK label and target follow bean.getKillResult(): 1 opens the orders list at page
		// index 0, and 2 opens recharge with the start-action flag set. Both finish this page, and
		// Cancel only finishes it.
		RelativeLayout resultContainer = (RelativeLayout) this
				.findViewById(R.id.result_container);
		View failedView = LayoutInflater.from(this).inflate(
				R.layout.activity_kill_result_confirm_dialog_with_two_btn, null);
		TextView description = (TextView) failedView
				.findViewById(R.id.activity_kill_result_description);
		Button okBtn = (Button) failedView
				.findViewById(R.id.activity_kill_result_ok_btn);
		Button cancelBtn = (Button) failedView
				.findViewById(R.id.activity_kill_result_cancel_btn);

		/** 秒杀成功不成功 */
		if (bean.getKillResult() == 1) {
			description.setText(bean.getOrderDescription());
			okBtn.setText("查看订单");
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), OrdersActivity.class);
					intent.putExtra("order_cur_show_page_index", 0);
					KillsResultActivity.this.startActivity(intent);
					KillsResultActivity.this.finish();
				}
			});
		} else if (bean.getKillResult() == 2) {
			description.setText(bean.getKillResultDesc());
			okBtn.setText("去充值");
			okBtn.setOnClickListener(new OnClickListener() {

				/* 跳转到充值页面 */
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							AccountRechargeActivity.class);
					intent.putExtra("account_recharge_start_action",
							true);
					KillsResultActivity.this.startActivity(intent);
					KillsResultActivity.this.finish();
				}
			});
		}
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Clearing the container first keeps a single result view when outcomes are shown one
		// after another.
		resultContainer.removeAllViews();
		resultContainer.addView(failedView, lp);
	}

	/** 展示秒杀结果框 */
	private void showDialogWithOkBtn(
			ConfirmKillResultBean bean) {
		// Builds the single-button view: it shows killResultDesc, and its OK button finishes the
		// page.
		RelativeLayout resultContainer = (RelativeLayout) this
				.findViewById(R.id.result_container);
		View failedView = LayoutInflater.from(this).inflate(
				R.layout.activity_kill_result_confirm_dialog_with_one_btn, null);
		TextView description = (TextView) failedView
				.findViewById(R.id.activity_kill_result_description);
		Button okBtn = (Button) failedView
				.findViewById(R.id.activity_kill_result_ok_btn);

		description.setText(bean.getKillResultDesc());

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KillsResultActivity.this.finish();
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		resultContainer.removeAllViews();
		resultContainer.addView(failedView, lp);
	}
}
