package com.xiaomi.mipush.sdk;

/** Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.ErrorCode (the success code). */
public class ErrorCode {
    public static final int SUCCESS = 0;
}
