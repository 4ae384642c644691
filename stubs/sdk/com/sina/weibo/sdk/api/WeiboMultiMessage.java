package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: a post made of text and an image. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
