package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's sign-in listener (the SDK is not served by any registry).
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
