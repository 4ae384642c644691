/*
 * Entry screen for phone-number registration or login, chosen by the "action" extra. Typing
 * exactly 11 characters enables the send button, and tapping it asks FetchSendSMSToken for a
 * token. As the token delegate, this activity shows a loading state, shows a toast on failure and
 * resets the button at the end. On success it opens RegisterFeedBackSMSCodeActivity with the
 * phone, hash, token and action. Results from that screen, or from a nested register screen opened
 * from the login title bar, decide whether this activity finishes with RESULT_OK.
 */
package com.symerio.miaosha.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

public class RegisterActivity extends TopBarBaseFragmentActivity implements FetchSendSMSToken.FetchSendSMSTokenDelegate {
	
	private Button sendTelnumBtn;
	private EditText telNumEditText;
	private FetchSendSMSToken fetchSendSMSToken; // 获取发送短信的token工具
	public static final String LOGIN_ACTION = "login_action";
	public static final String REGISTER_ACTION = "register_action";
	/**
	 * Any value other than LOGIN_ACTION gets the register title and description. An unknown value
	 * also finishes from the SMS screen without setting any result.
	 */
	private String methodAction;
	/** 注册回传,注册页面做出的返回 */
	public static final int REQUEST_REGISTER_FEED_BACK = 9999;
	/** 本页面的注册回传,注册页面可能作为登录页面的子按钮出现 */
	public static final int REQUEST_REGISTER = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; a missing extra defaults to the register flow.
		methodAction = getIntent().getStringExtra("action");
		if (methodAction == null) {
			methodAction = REGISTER_ACTION;
		}
		super.onCreate(savedInstanceState);
		// This activity is both the owner and the delegate, and receives the token callbacks
		// implemented below.
		fetchSendSMSToken = new FetchSendSMSToken(this, this);
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, and this screen stays open.
		if (resultCode == RESULT_OK) {
			
			// After the SMS code screen, register mode always reports RESULT_OK, while login mode
			// reports it only when an access key has been stored. This screen finishes in every
			// mode.
			if (requestCode == REQUEST_REGISTER_FEED_BACK) {
				if (REGISTER_ACTION.equals(methodAction)) {
					setResult(RESULT_OK);
				} else if (LOGIN_ACTION.equals(methodAction)){
					setBackResult();
				}
				finish();
			} else if (requestCode == REQUEST_REGISTER) {
				setBackResult();
				finish();
			}
		}
	}
	
	/**
	 * Sets RESULT_OK only when the stored access key is non-empty; otherwise no result is set
	 * here.
	 */
	private void setBackResult() {
		ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();
		if (psip != null && !StringUtil.isEmpty(psip.getAccessKey())) {
			setResult(RESULT_OK);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}
	
	@Override
	protected String getViewTitle() {
		String title;
		if (LOGIN_ACTION.equals(methodAction)) {
			// In login mode, building the title also installs the register shortcut in the top
			// bar.
			showRegistLayout();
			title = getString(R.string.activity_login_header_title);
		} else {
			title = getString(R.string.activity_register_header_title);
		}
		return title;
	}
	
	/**
	 * Replaces the top bar's right image with a square text button sized to the top bar height.
	 * The button opens another RegisterActivity with no action extra, so that screen runs in
	 * register mode and reports back under REQUEST_REGISTER.
	 */
	private void showRegistLayout() {
		RelativeLayout registLayout = (RelativeLayout) findViewById(R.id.relativeLayout_pagetitle);
		registLayout.removeView(registLayout.findViewById(R.id.imageView_right));
		
		int height = getResources().getDimensionPixelSize(R.dimen.activity_top_bar_height);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(height, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView tv = new TextView(this);
		tv.setBackgroundResource(R.drawable.back_button_default_style);
		tv.setTextColor(getResources().getColor(R.color.app_main_theme_color));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setText(getResources().getString(R.string.activity_register_header_title));
		tv.setGravity(android.view.Gravity.CENTER);
		registLayout.addView(tv, lp);
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, RegisterActivity.class);
				startActivityForResult(intent, REQUEST_REGISTER);
			}
		});
	}
	
	private void initViews() {
		TextView descTV = (TextView) findViewById(R.id.description_tv);
		if (LOGIN_ACTION.equals(methodAction)) {
			descTV.setText(getResources().getString(R.string.activity_login_description));
		} else {
			descTV.setText(getResources().getString(R.string.activity_register_description));
		}
		
		sendTelnumBtn = (Button) findViewById(R.id.send_tel_num_btn);
		sendTelnumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchSendSMSToken.fetchToken();
			}
		});
		
		telNumEditText = (EditText) findViewById(R.id.tel_num);
		telNumEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only an exact length of 11 enables sending; the characters themselves are not
				// checked.
				if (s.length() == 11) {
					enableSendTelnumBtn();
				} else {
					disableSendTelnumBtn();
				}
			}
		});
		
	}
	
	private void enableSendTelnumBtn() {
		if (sendTelnumBtn != null) {
			sendTelnumBtn.setEnabled(true);
		}
	}
	
	private void disableSendTelnumBtn() {
		if (sendTelnumBtn != null) {
			sendTelnumBtn.setEnabled(false);
		}
	}
	
	private void resetSendTelnumBtn() {
		enableSendTelnumBtn();
		sendTelnumBtn.setText(getString(R.string.activity_login_send_tel_num_btn));
	}
	
	private void setSendTelnumBtnRequesting() {
		disableSendTelnumBtn();
		sendTelnumBtn.setText(getString(R.string.activity_login_send_tel_num_btn_loading_tip));
	}

	@Override
	public void fetchSendSMSTokenStart() {
		setSendTelnumBtnRequesting();
	}

	@Override
	public void fetchSendSMSTokenSuccess(String token, String md5) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterFeedBackSMSCodeActivity.class);
		// The phone number is read from the field when the token arrives, not when the button was
		// tapped.
		intent.putExtra("phone", telNumEditText.getText().toString());
		intent.putExtra("md5", md5);
		intent.putExtra("token", token);
		// The action is forwarded so the next screen runs in the same mode. Its result comes back
		// under REQUEST_REGISTER_FEED_BACK.
		intent.putExtra("action", methodAction);
		startActivityForResult(intent, REQUEST_REGISTER_FEED_BACK);
	}

	@Override
	public void fetchSendSMSTokenFailure() {
		Toast.makeText(this, R.string.activity_register_get_security_code_failure_tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void fetchSendSMSTokenEnd() {
		// Restores the enabled state and the default text, whatever the field's current length.
		resetSendTelnumBtn();
	}

}
