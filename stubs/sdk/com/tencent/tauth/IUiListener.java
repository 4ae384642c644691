package com.tencent.tauth;

/** Stand-in for the QQ SDK's com.tencent.tauth.IUiListener, the share/sign-in callback. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
