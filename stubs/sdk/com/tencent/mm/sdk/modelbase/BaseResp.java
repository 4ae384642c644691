package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp and its error codes. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
