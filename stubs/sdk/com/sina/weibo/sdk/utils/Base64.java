package com.sina.weibo.sdk.utils;

/** Stand-in for the Weibo SDK's com.sina.weibo.sdk.utils.Base64: standard alphabet, '=' padding, no line breaks. */
public class Base64 {
    public static char[] encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP).toCharArray();
    }
}
