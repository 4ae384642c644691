package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseRequest. */
public abstract class BaseRequest {
    public String transaction;
}
