package com.xiaomi.mipush.sdk;

/** Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage: a pushed message and its content. */
public class MiPushMessage {
    private String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
