/*
 * Receives start intents and turns each one into a report request sent through CommonRequestWrap,
 * picking the branch from the action string in the SERVICE_REPORT_ACTION extra. Payment reports
 * are built from a ReportBean. The replay actions re-read beans cached in the payment-report
 * directory and send them again. The kill-log action runs in two steps: a GET for upload
 * resources, then a post of the zipped logs to Upyun. The delegates and handler react to success
 * by deleting a cached bean file, starting the upload, or clearing the local kill log.
 */
package com.symerio.miaosha.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.base.loopj.postdata.CommonRequestHeaderGenerate;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.base.loopj.requestinstance.UpyunUploadFileWrap;
import com.symerio.miaosha.bean.CreateUploadKillLogResourceBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.showorders.UploadFileToUpyunResponseBean;
import com.symerio.miaosha.service.bean.ReportBean;
import com.symerio.miaosha.util.KillLogUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;

public class ReportService extends Service {

	/**
	 * The value under SERVICE_REPORT_ACTION selects the branch in onStartCommand, and
	 * SERVICE_REPORT_ACTION_BEAN is the key of the serialized ReportBean that the three
	 * bean-driven actions read.
	 */
	public static final String SERVICE_REPORT_ACTION = "service_report_action";
	public static final String SERVICE_REPORT_ACTION_BEAN = "service_report_action_bean";

	/**
	 * These three actions need a ReportBean extra; the two ALL actions below need none and instead
	 * replay the files cached in the payment-report directory.
	 */
	public static final String SERVICE_REPORT_PAY_ORDERID_ACTION = "service_report_pay_orderid_action";
	public static final String SERVICE_REPORT_PAY_RESULT_WITH_LOGIN_ACTION = "service_report_pay_result_with_login_action";
	public static final String SERVICE_REPORT_PAY_RESULT_NOT_LOGIN_ACTION = "service_report_pay_result_not_login_action";
	public static final String SERVICE_REPORT_ALL_PAY_RESULT_WITH_LOGIN_ACTION = "service_report_all_pay_result_with_login_action";
	public static final String SERVICE_REPORT_ALL_PAY_RESULT_NOT_LOGIN_ACTION = "service_report_all_pay_result_not_login_action";

	/**
	 * The daifu action takes no bean; it reads the seckill id and a ready-made JSON body from the
	 * two extras named below.
	 */
	public static final String SERVICE_REPORT_DAIFU_ACTION = "service_report_daifu_action";
	public static final String SERVICE_REPORT_ACTION_KILL_SECKILLID = "service_report_action_kill_seckillId";
	public static final String SERVICE_REPORT_ACTION_KILL_REPORT_JSON = "service_report_action_kill_report_json";

	/**
	 * Starts the two-step kill-log upload, which first asks the server for upload resources.
	 */
	public static final String SERVICE_REPORT_KILL_LOG_ACTION = "service_report_kill_log_action";



	public ReportService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is skipped and no report is made.
		if (intent != null) {
			String action = intent.getStringExtra(SERVICE_REPORT_ACTION);
			if (SERVICE_REPORT_DAIFU_ACTION.equals(action)) {
				String seckillId = intent.getStringExtra(SERVICE_REPORT_ACTION_KILL_SECKILLID);
				String reportJson = intent.getStringExtra(SERVICE_REPORT_ACTION_KILL_REPORT_JSON);
				reportDaifu(seckillId, reportJson);
			} else if (SERVICE_REPORT_ALL_PAY_RESULT_NOT_LOGIN_ACTION.equals(action)) {
				reportAllPayResultNotLogin();
			} else if (SERVICE_REPORT_ALL_PAY_RESULT_WITH_LOGIN_ACTION.equals(action)) {
				reportAllPayResultWithLogin();
			} else if (SERVICE_REPORT_KILL_LOG_ACTION.equals(action)) {
				createUploadKillLogResources();
			} else {
				// Every action not matched above ends here, so the bean is read only for the
				// bean-driven actions; an unknown action or a missing bean sends nothing.
				ReportBean reportBean = (ReportBean) intent.getSerializableExtra(SERVICE_REPORT_ACTION_BEAN);
				if (reportBean != null) {
					if (SERVICE_REPORT_PAY_ORDERID_ACTION.equals(action)) {
						reportPayOrderId(reportBean);
					} else if (SERVICE_REPORT_PAY_RESULT_WITH_LOGIN_ACTION.equals(action)) {
						reportPayResultWithLogin(reportBean);
					} else if (SERVICE_REPORT_PAY_RESULT_NOT_LOGIN_ACTION.equals(action)) {
						reportPayResultNotLogin(reportBean);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	private void reportDaifu(String seckillId, String daifuJson) {
		// For example, seckillId "42" gives "/kills/42/done".
		String requestUrl = "/kills/" + seckillId + "/done";
		// Signed request whose delegate holds no cache path, so its success deletes nothing.
		CommonRequestWrap daifuRequest = new CommonRequestWrap(this, requestUrl, null, true, new ReportRequestWrapDelegateImpl(null));
		daifuRequest.putRequest(daifuJson);
	}

	private void reportPayOrderId(ReportBean reportBean) {
		// The prepay report is unsigned, so its delegate gets no cache path and the cache is left
		// alone.
		String requestUrl = "/guide/prepay";
		reportInfo(requestUrl, false, reportBean);
	}

	private void reportPayResultWithLogin(ReportBean reportBean) {
		String requestUrl = "/guide/payment";
		// The only signed bean report; on server success its delegate deletes the cache file named
		// from the bean's payOrderId.
		reportInfo(requestUrl, true, reportBean);
	}

	private void reportPayResultNotLogin(ReportBean reportBean) {
		String requestUrl = "/guide/orphanpay";
		reportInfo(requestUrl, false, reportBean);
		// The bean is marked reported and re-cached as soon as the request is issued, not on
		// success. This stops the not-login replay from sending it again, while the file stays for
		// the login replay, which ignores the flag.
		reportBean.setReported(true);
		ReportBean.cacheReportBeanToSdcard(reportBean);
	}

	private void reportInfo(String requestUrl, boolean isNeedSign, ReportBean reportBean) {
		// Only the signed report, a payment with a login, drops the payment's cached copy once sent.
		CommonRequestWrap reportRequest = new CommonRequestWrap(this, requestUrl, null, isNeedSign, new ReportRequestWrapDelegateImpl(
				isNeedSign ? ReportBean.getFileAbsolutePath(String.valueOf(reportBean.getPayOrderId())) : null));

		Gson gson = new Gson();
		HashMap<String, Object> jsPassInMap = reportBean.getJsPassInMap();
		String reportJson;
		// Without a map passed in from JS, the whole bean is serialized. With one, six bean fields
		// are written into that map in place, overwriting any same-named keys, and the map is sent
		// instead.
		if (jsPassInMap == null) {
			reportJson = gson.toJson(reportBean);
		} else {
			jsPassInMap.put("id", reportBean.getId());
			jsPassInMap.put("sourceId", reportBean.getSourceId());
			jsPassInMap.put("payOrderId", reportBean.getPayOrderId());
			jsPassInMap.put("buyfrom", reportBean.getBuyfrom());
			jsPassInMap.put("accesskey", reportBean.getAccesskey());
			jsPassInMap.put("createTime", reportBean.getCreateTime());

			reportJson = gson.toJson(jsPassInMap);
		}
		reportRequest.postRequest(reportJson);
	}

	//上传所有的支付结果，或者只是一部分
	private void reportAllPayResultWithLogin() {
		// File.list() returns null when the directory is missing, so that case and an empty
		// directory both send nothing.
		String[] waitUploadPayResultFilePathList = new File(MiaoShaApplication.getInstance().getLocalStorageUtil().getPayReportNeedCacheAbsoluteDir()).list();
		if (waitUploadPayResultFilePathList != null && waitUploadPayResultFilePathList.length > 0) {
			for (int i = 0; i < waitUploadPayResultFilePathList.length; i++) {
				String waitUploadPayResultFileName = waitUploadPayResultFilePathList[i];
				// Each file name is turned back into a path with the same helper that reportInfo
				// uses with the payOrderId.
				String filePath = ReportBean.getFileAbsolutePath(waitUploadPayResultFileName);
				ReportBean reportBean = ReportBean.getCacheReportBeanFromSdcard(filePath);
				if (reportBean != null) {
					// Every readable cached bean is sent whatever its reported flag is, and each
					// success deletes its file, so failed ones stay for the next run.
					reportPayResultWithLogin(reportBean);
				}
			}
		}
	}

	private void reportAllPayResultNotLogin() {
		String[] waitUploadPayResultFilePathList = new File(MiaoShaApplication.getInstance().getLocalStorageUtil().getPayReportNeedCacheAbsoluteDir()).list();
		if (waitUploadPayResultFilePathList != null && waitUploadPayResultFilePathList.length > 0) {
			for (int i = 0; i < waitUploadPayResultFilePathList.length; i++) {
				String waitUploadPayResultFileName = waitUploadPayResultFilePathList[i];
				ReportBean reportBean = ReportBean.getCacheReportBeanFromSdcard(ReportBean.getFileAbsolutePath(waitUploadPayResultFileName));
				// Only beans not yet reported are sent; unreadable files return null and are
				// skipped.
				if (reportBean != null && !reportBean.isReported()) {
					reportPayResultNotLogin(reportBean);
					reportBean.setReported(true);
					ReportBean.cacheReportBeanToSdcard(reportBean);
				}
			}
		}
	}



	private void createUploadKillLogResources(){
		ZipUtils zipUtil = new ZipUtils();
		zipUtil.generateFileList(new File(zipUtil.getSourceFolder()));
		// The server is asked for upload resources only when ZipUtils finds logs to report;
		// success goes to CreateUploadResourcesDelegate, which calls uploadKillLog.
		if(zipUtil.isNeedReport()){
			RequestParams params = new RequestParams();
			CommonRequestWrap killLogResourcesRequest = new CommonRequestWrap(this, "/report/urlhistory",  params, false, new CreateUploadResourcesDelegate());
			killLogResourcesRequest.getRequest();
		}

	}

	private void uploadKillLog(CreateUploadKillLogResourceBean resourceBean){
		// Needs a non-empty upload URL and at least one form parameter; otherwise nothing is
		// zipped or sent.
		if(!StringUtil.isEmpty(resourceBean.getUploadUrl()) && resourceBean.getFormParams()!=null && resourceBean.getFormParams().size()!=0){
			ZipUtils zipUtil = new ZipUtils();
			// A new ZipUtils is used here, so the file list is rebuilt before zipping.
			zipUtil.generateFileList(new File(zipUtil.getSourceFolder()));
			zipUtil.zipIt();
			File myFile = new File(zipUtil.getOutPutZipFile());
			RequestParams params = new RequestParams();
			try {
				params.put("file", myFile);
			} catch (FileNotFoundException e) {
				// If the zip file cannot be found, the upload is dropped and the logs are kept.
				return ;
			}
			for(HashMap<String, String> formParam: resourceBean.getFormParams()){
				// Each form-parameter map gives one form field, from its "key" and "value"
				// entries.
				params.put(formParam.get("key"), formParam.get("value"));
			}
			UpyunUploadFileWrap.postFileToUpyun(this.getApplicationContext(), resourceBean.getUploadUrl(), params, CommonRequestHeaderGenerate.generateCommonRequestHeader(), new UploadFileRresponseHandler());
		}
	}

	/**
	 * Any parse exception is swallowed and null is returned, which the caller treats as no result.
	 */
	private UploadFileToUpyunResponseBean getCommonResponseBodyFromJson(String responseStr) {
		Gson gson = new Gson();
		UploadFileToUpyunResponseBean responseBean = null;
		try {
			Type type = new TypeToken<UploadFileToUpyunResponseBean>() {
			}.getType();
			responseBean = gson.fromJson(responseStr, type);
		} catch (Exception e) {
		}
		return responseBean;
	}

	private class UploadFileRresponseHandler extends TextHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if(StringUtil.isEmpty(responseString)) {
				return;
			}
			UploadFileToUpyunResponseBean responseBean = getCommonResponseBodyFromJson(responseString);

			if (responseBean != null) {
				String resultCode = responseBean.getCode();
				// Only a code of exactly "200" clears the local kill log; any other code keeps the
				// logs for a later upload.
				if(!StringUtil.isEmpty(resultCode) && "200".equals(resultCode)){
					KillLogUtil.clearLogFile();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}
	}

	private class ReportRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		/**
		 * Null for every report except the signed payment report, so only that one deletes a file
		 * on success.
		 */
		private String cachedFilePath;

		ReportRequestWrapDelegateImpl(String cachedFilePath) {
			this.cachedFilePath = cachedFilePath;
		}

		/**
		 * The reports are sent once with no follow-up; a cached copy is deleted only once the
		 * server has the report, so a failed send is retried at the next start.
		 */
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			if (cachedFilePath != null) {
				new File(cachedFilePath).delete();
			}
		}
	}

	private class CreateUploadResourcesDelegate extends CommonRequestWrapDelegateAbstractImpl{
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody){
			// The response object is cast to the upload-resource bean; a null object skips the
			// upload.
			CreateUploadKillLogResourceBean resourceBean = (CreateUploadKillLogResourceBean) responseBody.getResponseObject();

			if(resourceBean!=null){
				uploadKillLog(resourceBean);
			}
		}
	}
}
