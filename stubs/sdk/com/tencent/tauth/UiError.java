package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's error answer (the SDK is not served by any registry).
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
}
