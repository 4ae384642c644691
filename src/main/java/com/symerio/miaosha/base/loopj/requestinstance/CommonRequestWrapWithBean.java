package com.symerio.miaosha.base.loopj.requestinstance;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;

/**
 * A CommonRequestWrap whose reply is parsed into the given bean class instead of the one mapped
 * to its path.
 */
public class CommonRequestWrapWithBean<T> extends CommonRequestWrap {

    public CommonRequestWrapWithBean(Context context, String requestType, RequestParams params, boolean isNeedSign,
                                     CommonRequestWrapDelegateAbstractImpl<T> delegate, Class<T> beanClass) {
        super(context, context.getString(R.string.api_base_url), requestType, params, isNeedSign, delegate, beanClass);
    }
}
