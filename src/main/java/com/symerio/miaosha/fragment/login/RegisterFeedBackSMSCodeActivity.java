/*
 * Runs the second step of phone login or registration. It reads phone, md5 and token from the
 * launching intent, has FetchSMSCode send an SMS code as soon as the views exist, and then binds
 * the user with the typed nickname and code. The fetch reply decides whether an existing nickname
 * is prefilled or the invite code field is shown. A successful bind stores the returned access and
 * secret keys, reports the device, starts ReportService and closes with RESULT_OK. A failed bind
 * shows a toast and turns the register button into a retry or close button, depending on the error
 * code.
 */
package com.symerio.miaosha.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.bean.login.BindUserBean;
import com.symerio.miaosha.bean.login.FetchSmsCodeBean;
import com.symerio.miaosha.service.ReportService;
import com.symerio.miaosha.util.AndroidOSInfoUtil;
import com.symerio.miaosha.util.DeviceReportUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

public class RegisterFeedBackSMSCodeActivity extends TopBarBaseFragmentActivity
		implements FetchSMSCode.FetchSMSCodeDelegate {
	/**
	 * Action from the intent, defaulting to RegisterActivity.REGISTER_ACTION; here it only selects
	 * the title.
	 */
	private String methodAction;
	private FetchSMSCode fetchSMSCode;
	private EditText nicknameEditText;
	private EditText smsCodeEditText;
	private EditText inviteCodeEditText;
	private Button registerBtn;
	private String phone;
	private String md5;
	private String token;
	private Handler handler;
	private Button sendSmsCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so methodAction is already set if the base
		// onCreate asks for the title.
		Intent intent = getIntent();
		this.methodAction = intent.getStringExtra("action");
		if (this.methodAction == null) {
			methodAction = RegisterActivity.REGISTER_ACTION;
		}

		phone = intent.getStringExtra("phone");
		md5 = intent.getStringExtra("md5");
		token = intent.getStringExtra("token");

		super.onCreate(savedInstanceState);
		// FetchSMSCode must exist before initViews, which hands it the resend button and Handler.
		// The code request follows initViews, so that button is in place when the request runs.
		fetchSMSCode = new FetchSMSCode(this, this);
		this.initViews();
		this.requestSMSCode();
		// The top bar's back area goes through back(), so it finishes with RESULT_OK like the back
		// key.
		this.getBackLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_feed_back_sms_code;
	}

	@Override
	protected String getViewTitle() {
		String title = null;
		if (!this.isRegiterAction()) {
			title = getString(R.string.activity_login_header_title);
		} else {
			title = getString(R.string.activity_register_header_title);
		}
		return title;
	}

	/**
	 * The constant is compared first, so this is null-safe. onCreate's default makes a missing
	 * action count as registration.
	 */
	private boolean isRegiterAction() {
		return RegisterActivity.REGISTER_ACTION.equals(this.methodAction);
	}

	/**
	 * Edits to the nickname and SMS code fields re-run the button check. The invite code field has
	 * no watcher, so it never affects whether the button is enabled.
	 */
	private void initViews() {
		nicknameEditText = (EditText) this.findViewById(R.id.nickname);
		nicknameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				changeBindUserBtnState();
			}
		});

		smsCodeEditText = (EditText) this.findViewById(R.id.sms_code);
		smsCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				changeBindUserBtnState();
			}
		});

		inviteCodeEditText = (EditText) this.findViewById(R.id.invite_code);
		inviteCodeEditText.setHintTextColor(Color.RED);

		registerBtn = (Button) this.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindUserRequest();
			}
		});

		this.initSendMsgCodeBtn();
	}

	private void showInviteCodeEditText() {
		inviteCodeEditText.setVisibility(View.VISIBLE);
	}

	/**
	 * The Handler is created here on the UI thread and shared with FetchSMSCode along with the
	 * resend button.
	 */
	private void initSendMsgCodeBtn() {
		sendSmsCodeBtn = (Button) this.findViewById(R.id.retry_send_tel_num_btn);
		this.fetchSMSCode.setSendSmsCodeBtn(sendSmsCodeBtn);
		handler = new Handler();
		this.fetchSMSCode.setHandler(handler);
	}

	/**
	 * This only acts when phone, md5 and token are all non-empty; otherwise the button keeps its
	 * current state. For example, nickname "a" with code "123" (3 characters) disables it, and
	 * "1234" enables it.
	 */
	private void changeBindUserBtnState() {
		if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(md5)
				&& !StringUtil.isEmpty(token)) {
			EditText nicknameEditText = (EditText) this
					.findViewById(R.id.nickname);
			EditText smsCodeEditText = (EditText) this
					.findViewById(R.id.sms_code);
			if (nicknameEditText.getText().length() > 0
					&& smsCodeEditText.getText().length() >= 4) {
				registerBtn.setEnabled(true);
			} else {
				registerBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Posts phone, nickname, code and device identifiers to /user/phone/bind. The invite code is
	 * sent only when the user typed one.
	 */
	private void bindUserRequest() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("nickName", nicknameEditText.getText());
		params.put("code", smsCodeEditText.getText());
		params.put("imei",
				AndroidOSInfoUtil.getIMEI(this.getApplicationContext()));
		params.put("androidId",
				AndroidOSInfoUtil.getAndroidId(this.getApplicationContext()));
		params.put("apkChannel",
				AndroidOSInfoUtil.getApkChannel(this.getApplicationContext()));

		String inviteCode = inviteCodeEditText.getText().toString();
		if (!StringUtil.isEmpty(inviteCode)) {
			params.put("inviteCode", inviteCode);
		}

		CommonRequestWrap bindUserRequest = new CommonRequestWrap(this,
				"/user/phone/bind", params, false,
				new BindUserRequestDelegete());
		bindUserRequest.getRequest();
	}

	/**
	 * Maps each outcome of the bind request either to saving the login or to showFailedMessage
	 * with a code.
	 */
	private class BindUserRequestDelegete extends
			CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			BindUserBean bindUserBean = (BindUserBean) responseBody
					.getResponseObject();
			// A null bean ends here with no toast and no change to the button.
			if (bindUserBean != null) {
				String accessKey = bindUserBean.getAccessKey();
				String secretKey = bindUserBean.getSecretKey();
				// Both keys are required. Otherwise code "50001" falls into showFailedMessage's
				// default branch, which shows the server message and makes the button close the
				// screen.
				if (!StringUtil.isEmpty(accessKey)
						&& !StringUtil.isEmpty(secretKey)) {
					// The keys are saved before the device report runs and before ReportService is
					// started.
					ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl
							.getInstance();
					psip.addAccessKey(accessKey);
					psip.addSecretKey(secretKey);

					DeviceReportUtil dru = new DeviceReportUtil(
							MiaoShaApplication.getInstance()
									.getApplicationContext());
					dru.reportDeviceDetail(psip.getNewdRegId(),
							psip.getOldRegId());

					Intent intent = new Intent(getApplicationContext(),
							ReportService.class);
					intent.putExtra("service_report_action",
							"service_report_all_pay_result_with_login_action");
					RegisterFeedBackSMSCodeActivity.this.startService(intent);

					back();
				} else {
					showFailedMessage("REGISTER_BIND_USER_URL", "50001");
				}
			}
		}

		@Override
		public void requestServerNetWorkError() {
			// Network errors and unreadable responses both use "400", which turns the button into
			// a bind retry.
			showFailedMessage("REGISTER_BIND_USER_URL", "400");
		}

		@Override
		public void requestServerFailure(Context cxt,
				CommonResponseErrorBean errorBean) {
			showFailedMessage("REGISTER_BIND_USER_URL",
					errorBean.getCode());
		}

		@Override
		public void requestServerResponseError(Context cxt) {
			showFailedMessage("REGISTER_BIND_USER_URL", "400");
		}
	}

	/**
	 * Text and listener of the latest failure, both overwritten on each call to showFailedMessage.
	 */
	String registBtnText = null;
	View.OnClickListener registBtnClickListener = null;

	private OnClickListener getClickRequestBindUser() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindUserRequest();
			}
		};
	}

	/**
	 * The code chooses the toast text and what the button does next. "400", "40001", "40101" and
	 * "40011" retry the bind. "40010" and any other code, such as "50001", close the screen.
	 */
	private void showFailedMessage(String action, String code) {
		if ("400".equals(code)) {
			registBtnText = "亲，网络不给力哦，请调整后重试";
			registBtnClickListener = this.getClickRequestBindUser();
		} else if ("40001".equals(code) || "40101".equals(code)) {
			registBtnText = "亲，本次操作已经超时啦，请重新来过";
			registBtnClickListener = this.getClickRequestBindUser();
		} else if ("40011".equals(code)) {
			registBtnText = "验证码不正确哦，请重新来过";
			registBtnClickListener = this.getClickRequestBindUser();
		} else if ("40010".equals(code)) {
			registBtnText = "亲，电话号码不正确哦，请重新来过";
			registBtnClickListener = this.getClickFinish();
		} else {
			registBtnText = "亲，服务器开小差啦，请稍后再试";
			registBtnClickListener = this.getClickFinish();
		}

		Toast.makeText(this, registBtnText, Toast.LENGTH_SHORT).show();
		// This replaces the listener set in initViews. Later edits can still toggle enabling
		// through changeBindUserBtnState, but they never restore the label or the original
		// listener.
		registerBtn.setEnabled(true);
		registerBtn.setText("重试");
		registerBtn.setOnClickListener(registBtnClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resule = false;
		// The back key is routed through back() so the result is RESULT_OK; other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.back();
			resule = true;
		} else {
			resule = super.onKeyDown(keyCode, event);
		}
		return resule;
	}

	private void back() {
		// RESULT_OK is set even when the user leaves without binding.
		RegisterFeedBackSMSCodeActivity.this.setResult(Activity.RESULT_OK);
		RegisterFeedBackSMSCodeActivity.this.finish();
	}

	@Override
	public void fetchSMSCodeSuccess(CommonResponseBody responseBody) {
		FetchSmsCodeBean bean = (FetchSmsCodeBean) responseBody
				.getResponseObject();
		if (bean != null) {
			// An existing user gets the stored nickname prefilled when it is non-empty. A new user
			// instead sees the invite code field. A null bean changes nothing.
			if (!bean.isNew()) {
				String nickName = bean.getNickName();
				if (!StringUtil.isEmpty(nickName)) {
					EditText nicknameEditText = (EditText) this
							.findViewById(R.id.nickname);
					nicknameEditText.setText(nickName);
				}
			} else {
				this.showInviteCodeEditText();
			}
		}
	}

	@Override
	public void fetchSMSCodeEnd() {

	}

	/**
	 * Used as a resend action; it repeats the request with the same phone, md5 and token.
	 */
	@Override
	public OnClickListener getClickRequestSMSCode() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSMSCode();
			}
		};
	}

	private void requestSMSCode() {
		this.fetchSMSCode.requestSMSCode(phone, md5, token);
	}

	/**
	 * Unlike back(), this finishes without calling setResult.
	 */
	@Override
	public OnClickListener getClickFinish() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}
}
