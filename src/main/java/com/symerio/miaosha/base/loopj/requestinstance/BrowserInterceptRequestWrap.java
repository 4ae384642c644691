package com.symerio.miaosha.base.loopj.requestinstance;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.bean.BrowserInterceptBean;

/**
 * Fetches the web view's intercept settings from an absolute URL into a BrowserInterceptBean.
 */
public class BrowserInterceptRequestWrap extends CommonRequestWrap {

    public BrowserInterceptRequestWrap(Context context, String url, RequestParams params, boolean isNeedSign,
                                       CommonRequestWrapDelegateAbstractImpl delegate) {
        super(context, "", url, params, isNeedSign, delegate, BrowserInterceptBean.class);
    }
}
