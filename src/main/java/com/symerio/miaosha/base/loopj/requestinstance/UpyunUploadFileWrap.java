package com.symerio.miaosha.base.loopj.requestinstance;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Uploads a file as a multipart form (field "file" plus the form fields in params) to an upload
 * URL the server handed out; the handler reads the upload service's reply.
 */
public class UpyunUploadFileWrap {

    public static void postFileToUpyun(Context context, String url, RequestParams params, Header[] headers,
                                       TextHttpResponseHandler handler) {
        CommonRequestWrap.client.post(context, url, headers, params, null, handler);
    }
}
