package com.symerio.miaosha.base.loopj.requestinstance;

import android.app.ProgressDialog;
import android.content.Context;

import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.base.CommonResponseErrorBean;

/**
 * Callbacks of one request, all on the main thread: requestServerStart, then exactly one of
 * success, failure, response error or network error, then requestServerEnd. Only success must be
 * handled; the others do nothing unless overridden.
 */
public abstract class CommonRequestWrapDelegateAbstractImpl<T> {

    public void requestServerStart(ProgressDialog progressDialog) {
    }

    /**
     * A 2xx reply whose body parsed.
     */
    public abstract void requestServerSuccess(CommonResponseBody<T> responseBody);

    /**
     * A 4xx/5xx reply carrying an error code.
     */
    public void requestServerFailure(Context cxt, CommonResponseErrorBean errorBean) {
    }

    /**
     * The server could not be reached.
     */
    public void requestServerNetWorkError() {
    }

    /**
     * A reply whose body could not be parsed.
     */
    public void requestServerResponseError(Context cxt) {
    }

    public void requestServerEnd(ProgressDialog progressDialog) {
    }
}
