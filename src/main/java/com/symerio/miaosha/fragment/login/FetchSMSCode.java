/*
 * Drives the button that requests an SMS verification code and shows the outcome on that same
 * button. requestSMSCode checks the phone, auth hash and token, then sends them to /phone/captcha
 * through CommonRequestWrap. The inner delegate routes each server outcome either to a 90-second
 * countdown or to showFailedMessage. Each outcome changes the button's enabled state, its text and
 * its click listener, taking the listener from FetchSMSCodeDelegate as either a retry action or a
 * finish action. setSendSmsCodeBtn must be called before any request, and setHandler before a
 * success arrives, because the countdown posts its updates through that handler.
 */
package com.symerio.miaosha.fragment.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FetchSMSCode {

	private Context context;
	private FetchSMSCodeDelegate fetchSMSCodeDelegate;
	private Button sendSmsCodeBtn;
	/**
	 * Used only by the countdown. The Timer fires on its own background thread, so each tick is
	 * moved onto the handler's thread before the button is touched.
	 */
	private Handler handler;
	
	
	public FetchSMSCode(Context context, FetchSMSCodeDelegate fetchSMSCodeDelegate) {
		this.context = context;
		this.fetchSMSCodeDelegate = fetchSMSCodeDelegate;
	}
	
	public void setSendSmsCodeBtn(Button sendSmsCodeBtn) {
		this.sendSmsCodeBtn = sendSmsCodeBtn;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Callbacks supplied by the owning screen: success and end notices, plus the two listeners
	 * this class puts on the button, one that repeats the request and one that ends the flow.
	 */
	public static interface FetchSMSCodeDelegate {
		public void fetchSMSCodeSuccess(CommonResponseBody responseBody);
		public void fetchSMSCodeEnd();
		public View.OnClickListener getClickFinish();
		public View.OnClickListener getClickRequestSMSCode();
	}
	
	private void enableRetrySendSMSBtn() {
		sendSmsCodeBtn.setEnabled(true);
	}
	
	private void disableRetrySendSMSBtn() {
		sendSmsCodeBtn.setEnabled(false);
	}
	
	private void changeRetrySendSMSBtnText(String text) {
		sendSmsCodeBtn.setText(text);
	}
	
	public void requestSMSCode(String phone, String md5, String token) {
		// The button is disabled before anything else, so further taps do nothing while it shows
		// the pending text.
		disableRetrySendSMSBtn();
		changeRetrySendSMSBtnText("请求中...");
		// If any of the three values is empty, no request is sent. The button is re-enabled with a
		// failure text and rewired to the finish listener, so a tap leaves the flow instead of
		// retrying.
		if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(md5) || StringUtil.isEmpty(token)) {
			enableRetrySendSMSBtn();
			changeRetrySendSMSBtnText("获取失败,请重新登录或者注册!");
			sendSmsCodeBtn.setOnClickListener(fetchSMSCodeDelegate.getClickFinish());
			return;
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("auth", md5);
		params.put("token", token);
		CommonRequestWrap smsCodeRequest = new CommonRequestWrap(context, "/phone/captcha", params, false, new SendSmsCodeRequestWrapDelegate());
		smsCodeRequest.getRequest();
	}
	
	private class SendSmsCodeRequestWrapDelegate extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// The countdown starts only when a delegate exists; with a null delegate the button
			// stays disabled on its pending text.
			if (fetchSMSCodeDelegate != null) {
				fetchSMSCodeDelegate.fetchSMSCodeSuccess(responseBody);
				retryBtnStartCountdown();
			}
		}
		@Override
		public void requestServerNetWorkError() {
			// Network and response errors carry no server code, so both reuse the "400" branch of
			// showFailedMessage, which offers a retry.
			showFailedMessage("400");
		}
		@Override
		public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
			showFailedMessage(errorBean.getCode());
		}
		@Override
		public void requestServerResponseError(Context cxt) {
			showFailedMessage("400");
		}
		@Override
		public void requestServerEnd(ProgressDialog progressDialog) {
			if (fetchSMSCodeDelegate != null) {
				fetchSMSCodeDelegate.fetchSMSCodeEnd();
			}
		}
	}
	
	/**
	 * Ticks every second after a one-second delay, with i counting down from 90. Ticks 1 to 90
	 * show 90 down to 1 seconds with the button disabled. Tick 91 finds i at 0, re-enables the
	 * button, switches it to the retry listener and cancels the timer.
	 */
	private void retryBtnStartCountdown() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int i = 90;
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						String retryBtnText;
						if (i > 0) {
							disableRetrySendSMSBtn();
							// The post-decrement shows the current value before lowering it, so
							// the first text reads 90 and the last reads 1.
							retryBtnText = "验证码已发送(" + (i--) + "秒)";
						} else {
							enableRetrySendSMSBtn();
							retryBtnText = "收不到验证码？点击重试";
							sendSmsCodeBtn.setOnClickListener(fetchSMSCodeDelegate.getClickRequestSMSCode());
							timer.cancel();
						}
						changeRetrySendSMSBtnText(retryBtnText);
					}
				});
			}
		}, 1000, 1000);
	}
	
	/**
	 * Maps a result code to a button text and a listener. "400", "40001", "40101" and "40011" get
	 * the retry listener. "40010" and any other code, null included, get the finish listener. The
	 * button is re-enabled on every path so that the chosen listener can fire.
	 */
	private void showFailedMessage(String code) {
		String retryBtnText;
		View.OnClickListener retryBtnClickListener;
		if ("400".equals(code)) {
			retryBtnText = "亲，网络不给力哦，请调整后重试";
			retryBtnClickListener = fetchSMSCodeDelegate.getClickRequestSMSCode();
		} else if ("40001".equals(code) || "40101".equals(code)) {
			retryBtnText = "亲，本次操作已经超时啦，请重新来过";
			retryBtnClickListener = fetchSMSCodeDelegate.getClickRequestSMSCode();
		} else if ("40011".equals(code)) {
			retryBtnText = "验证码不正确哦，请重新来过";
			retryBtnClickListener = fetchSMSCodeDelegate.getClickRequestSMSCode();
		} else if ("40010".equals(code)) {
			retryBtnText = "亲，电话号码不正确哦，请重新来过";
			retryBtnClickListener = fetchSMSCodeDelegate.getClickFinish();
		} else {
			retryBtnText = "亲，服务器开小差啦，请稍后再试";
			retryBtnClickListener = fetchSMSCodeDelegate.getClickFinish();
		}
		enableRetrySendSMSBtn();
		changeRetrySendSMSBtnText(retryBtnText);
		sendSmsCodeBtn.setOnClickListener(retryBtnClickListener);
	}
	
}
