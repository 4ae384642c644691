/*
 * Gathers device, app, channel and push-registration details into a string map and sends it as
 * JSON through CommonRequestWrap.putRequest to "/report/device", unsigned and with no delegate.
 */
package com.symerio.miaosha.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.HashMap;

public class DeviceReportUtil {
	
	Context ctx;
	
	public DeviceReportUtil(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Both registration ids are put into the map as given: the new mipushRegid alongside the
	 * earlier oldRegid.
	 */
	public void reportDeviceDetail(String mipushRegid, String oldRegid) {
		HashMap<String, String> jsonObj = new HashMap<String, String>();
		
		String accessKey =   ProjectSettingInfoPreUtl.getInstance().getAccessKey();
		
		jsonObj.put("accessKey", accessKey);
		jsonObj.put("androidId", AndroidOSInfoUtil.getAndroidId(ctx));
		jsonObj.put("mipushRegid", mipushRegid);
		jsonObj.put("oldRegid", oldRegid);
		// String concatenation turns whatever getSystemVersion returns into text.
		jsonObj.put("sysVer", "" + AndroidOSInfoUtil.getSystemVersion());
		jsonObj.put("appVer", AndroidOSInfoUtil.getAppVersionName());
		jsonObj.put("manufacture", Build.MANUFACTURER);
		jsonObj.put("model", Build.MODEL);
		jsonObj.put("channel", AndroidOSInfoUtil.getApkChannel(ctx));
		// pushable is always sent as "0".
		jsonObj.put("pushable", "0");

		
		// The params stay empty; the data travels as the JSON body passed to putRequest.
		RequestParams params = new RequestParams();
		// false means the request is not signed, and the null delegate means no code here reacts
		// to the response.
		CommonRequestWrap deviceRequest=new CommonRequestWrap(ctx, "/report/device", params, false, null);
		Gson gson = new Gson();
		String json = gson.toJson(jsonObj);
		deviceRequest.putRequest(json);
	}
}
