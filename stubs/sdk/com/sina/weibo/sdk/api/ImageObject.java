package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject: the image of a Weibo post. */
public class ImageObject {
    public String identify;
    public byte[] imageData;
}
