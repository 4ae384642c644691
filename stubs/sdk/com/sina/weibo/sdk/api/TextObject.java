package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject: the text of a Weibo post. */
public class TextObject {
    public String text;
}
