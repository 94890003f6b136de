/*
 * Adapts PopupDialog's callbacks so that confirming the dialog calls onPrepared on the held
 * PlaybackCallback. Show and dismiss do nothing, and a null callback leaves confirm doing nothing
 * as well.
 */
package cn.fenbedex.talkmoment.framework.media;

import unnamed.PopupDialog;

class PlaybackDialogCallback implements PopupDialog.DialogCallback {
    PlaybackCallback callback;

    @Override
    public void onShow() {

    }

    @Override
    public void onConfirm() {
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onDismiss() {

    }
}
