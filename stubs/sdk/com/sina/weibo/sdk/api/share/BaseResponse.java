package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse. */
public abstract class BaseResponse {
}
