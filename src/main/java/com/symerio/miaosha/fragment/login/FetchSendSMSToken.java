/*
 * Obtains a one-time token from /phone/token and derives the hash value that is sent with it in
 * the SMS code request. fetchToken creates a fresh random UUID string, keeps it in clientRandom
 * and sends it as the initiator parameter. When the reply arrives, the inner delegate reads the
 * token from SendSmsTokenBean, combines it with that same clientRandom in genMD5, and hands the
 * token and the hash to FetchSendSMSTokenDelegate. Start, failure and end notices are forwarded to
 * the same delegate.
 */
package com.symerio.miaosha.fragment.login;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.symerio.androidphotopickerlibrary.utils.Md5Encode;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.bean.login.SendSmsTokenBean;
import com.symerio.miaosha.util.StringUtil;

import java.util.UUID;

public class FetchSendSMSToken {
	
	private Context context;
	private FetchSendSMSTokenDelegate fetchSendSMSTokenDelegate;
	/**
	 * Kept between fetchToken and the reply, because genMD5 needs the value that was sent. Each
	 * new fetchToken call replaces it, so a reply is always combined with the most recent value.
	 */
	private String clientRandom;
	
	public FetchSendSMSToken(Context context,
			FetchSendSMSTokenDelegate fetchSendSMSTokenDelegate) {
		this.context = context;
		this.fetchSendSMSTokenDelegate = fetchSendSMSTokenDelegate;
	}
	
	public static interface FetchSendSMSTokenDelegate {
		public void fetchSendSMSTokenStart();
		public void fetchSendSMSTokenSuccess(String token, String md5);
		public void fetchSendSMSTokenFailure();
		public void fetchSendSMSTokenEnd();
	}
	
	public void fetchToken() {
		UUID uuid = UUID.randomUUID();
		clientRandom = uuid.toString();
		RequestParams params = new RequestParams();
		params.put("initiator", clientRandom);
		CommonRequestWrap tokenRequest = new CommonRequestWrap(context, "/phone/token", params, true, new GetSecurityCodeRequestDelegate());
		tokenRequest.getRequest();
	}
	
	private class GetSecurityCodeRequestDelegate extends CommonRequestWrapDelegateAbstractImpl {
		
		@Override
		public void requestServerStart(ProgressDialog progressDialog) {
			if (fetchSendSMSTokenDelegate != null) {
				fetchSendSMSTokenDelegate.fetchSendSMSTokenStart();
			}
		}
		
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// A missing bean or an empty token returns at once. In that case this method reports
			// neither success nor failure to the delegate.
			SendSmsTokenBean tokenBean = (SendSmsTokenBean) responseBody.getResponseObject();
			if (tokenBean == null) {
				return;
			}
			String token = tokenBean.getToken();
			if (StringUtil.isEmpty(token)) {
				return;
			}
			String salt = genMD5(token, clientRandom);
			if (fetchSendSMSTokenDelegate != null) {
				// An empty or null hash is reported as a failure rather than passed on as a
				// success.
				if (!StringUtil.isEmpty(salt)) {
					fetchSendSMSTokenDelegate.fetchSendSMSTokenSuccess(token, salt);
				} else {
					fetchSendSMSTokenDelegate.fetchSendSMSTokenFailure();
				}
			}
		}
		
		@Override
		public void requestServerNetWorkError() {
			if (fetchSendSMSTokenDelegate != null) {
				fetchSendSMSTokenDelegate.fetchSendSMSTokenFailure();
			}
		}
		
		@Override
		public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
			if (fetchSendSMSTokenDelegate != null) {
				fetchSendSMSTokenDelegate.fetchSendSMSTokenFailure();
			}
		}
		
		@Override
		public void requestServerResponseError(Context cxt) {
			if (fetchSendSMSTokenDelegate != null) {
				fetchSendSMSTokenDelegate.fetchSendSMSTokenFailure();
			}
		}
		
		@Override
		public void requestServerEnd(ProgressDialog progressDialog) {
			if (fetchSendSMSTokenDelegate != null) {
				fetchSendSMSTokenDelegate.fetchSendSMSTokenEnd();
			}
		}
		
	}
	
	/**
	 * Splits the token into its decimal digits and all other characters, keeping each group in its
	 * original order. It then hashes the other characters, clientRandom, the digits and the full
	 * token, joined in that order. For token "a1b2" and clientRandom R, the hashed input is "ab" +
	 * R + "12" + "a1b2". Returns null if either input is null.
	 */
	private String genMD5(String token, String clientRandom) {
		
		if (token == null || clientRandom == null) {
			return null;
		}
		char[] charArray = token.toCharArray();
		StringBuffer numSb = new StringBuffer("");
		StringBuffer strSb = new StringBuffer("");
		for (char c : charArray) {
			// In ASCII, '/' and ':' sit just outside '0' to '9', so this test picks out decimal
			// digits.
			if (c > '/' && c < ':') {
				numSb.append(c);
			} else {
				strSb.append(c);
			}
		}
		return Md5Encode.getMD5(strSb.toString() + clientRandom + numSb.toString() + token);
	}
	
}
