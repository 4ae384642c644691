package com.symerio.miaosha.base.loopj.requestinstance;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.symerio.androidphotopickerlibrary.utils.Md5Encode;
import com.symerio.miaosha.R;
import com.symerio.miaosha.base.jsonparser.InterfaceResultParser;
import com.symerio.miaosha.base.loopj.postdata.CommonRequestHeaderGenerate;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;
import com.symerio.miaosha.global.Globe;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One request to the app's server. The path is relative to R.string.api_base_url; GET sends the
 * params as the query, POST and PUT send a JSON text as the body. A signed request also carries
 * accessKey, timestamp and sign = md5(accessKey + timestamp + path + secretKey) in the query.
 * The reply is parsed into the bean InterfaceResultParser maps the path to.
 */
public class CommonRequestWrap {

    static final AsyncHttpClient client = new AsyncHttpClient();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Context context;
    private String url;
    private String requestType;
    private RequestParams params;
    private boolean isNeedSign;
    private CommonRequestWrapDelegateAbstractImpl delegate;
    private Type responseType;

    public CommonRequestWrap(Context context, String requestType, RequestParams params, boolean isNeedSign,
                             CommonRequestWrapDelegateAbstractImpl delegate) {
        this(context, context.getString(R.string.api_base_url), requestType, params, isNeedSign, delegate,
                InterfaceResultParser.getResponseType(requestType));
    }

    /**
     * @param baseUrl      put before requestType to make the URL ("" for an absolute requestType)
     * @param responseType what a 2xx body is parsed into
     */
    protected CommonRequestWrap(Context context, String baseUrl, String requestType, RequestParams params,
                                boolean isNeedSign, CommonRequestWrapDelegateAbstractImpl delegate, Type responseType) {
        this.context = context;
        this.url = baseUrl + requestType;
        this.requestType = requestType;
        this.params = params == null ? new RequestParams() : params;
        this.isNeedSign = isNeedSign;
        this.delegate = delegate;
        this.responseType = responseType;
    }

    public void getRequest() {
        start();
        client.get(context, url, CommonRequestHeaderGenerate.generateCommonRequestHeader(), params, new ResponseHandler());
    }

    public void postRequest(String json) {
        start();
        client.post(context, AsyncHttpClient.getUrlWithQueryString(true, url, params),
                CommonRequestHeaderGenerate.generateCommonRequestHeader(), jsonEntity(json), null,
                new ResponseHandler());
    }

    public void putRequest(String json) {
        start();
        client.put(context, AsyncHttpClient.getUrlWithQueryString(true, url, params),
                CommonRequestHeaderGenerate.generateCommonRequestHeader(), jsonEntity(json), null,
                new ResponseHandler());
    }

    private static ByteArrayEntity jsonEntity(String json) {
        ByteArrayEntity entity = new ByteArrayEntity(json == null ? new byte[0] : json.getBytes(UTF8));
        entity.setContentType("application/json");
        return entity;
    }

    private void start() {
        if (isNeedSign) {
            // Without a login both keys are empty, and the request is signed as anonymous.
            ProjectSettingInfoPreUtl settings = ProjectSettingInfoPreUtl.getInstance();
            String accessKey = settings.getAccessKey() == null ? "" : settings.getAccessKey();
            String secretKey = settings.getSecretKey() == null ? "" : settings.getSecretKey();
            // Server time, as far as the last reply told it.
            String timestamp = String.valueOf(System.currentTimeMillis() - Globe.REQUEST_TIMESTAMP);
            params.put("accessKey", accessKey);
            params.put("timestamp", timestamp);
            params.put("sign", Md5Encode.getMD5(accessKey + timestamp + requestType + secretKey));
        }
        if (delegate != null) {
            delegate.requestServerStart(null);
        }
    }

    /**
     * Keeps Globe.REQUEST_TIMESTAMP at local time minus the server time of the reply's Date header.
     */
    private static void readServerTime(Header[] headers) {
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            if ("Date".equalsIgnoreCase(header.getName())) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    Globe.REQUEST_TIMESTAMP = System.currentTimeMillis() - format.parse(header.getValue()).getTime();
                } catch (ParseException e) {
                    // an unreadable Date keeps the last offset
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onResponse(int statusCode, Header[] headers, byte[] responseBody) {
        readServerTime(headers);
        if (delegate == null) {
            return;
        }
        try {
            if (statusCode == 0) {
                delegate.requestServerNetWorkError();
                return;
            }
            boolean isSuccess = statusCode < 300;
            Object result;
            try {
                String text = responseBody == null ? "" : new String(responseBody, UTF8);
                result = InterfaceResultParser.generateDateFormatGson().fromJson(text,
                        isSuccess ? responseType : CommonResponseErrorBean.class);
            } catch (JsonParseException e) {
                delegate.requestServerResponseError(context);
                return;
            }
            if (isSuccess) {
                delegate.requestServerSuccess(new CommonResponseBody(result));
            } else if (result != null && ((CommonResponseErrorBean) result).getCode() != null) {
                delegate.requestServerFailure(context, (CommonResponseErrorBean) result);
            } else {
                delegate.requestServerResponseError(context);
            }
        } finally {
            delegate.requestServerEnd(null);
        }
    }

    /**
     * loopj calls it on the main looper; status 0 means no reply came.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler {

        ResponseHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            onResponse(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onResponse(statusCode, headers, responseBody);
        }
    }
}
