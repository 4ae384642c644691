package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq. */
public abstract class BaseReq {
    public String transaction;
}
