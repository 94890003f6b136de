package com.tencent.tauth;

import android.content.Intent;

/**
 * Stand-in for the Tencent QQ SDK, which no registry serves. Sign-in with QQ cannot happen here:
 * every result handed back answers "cancelled". Only the members the app calls.
 */
public class Tencent {

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return listener != null;
    }
}
