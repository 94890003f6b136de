/*
 * Lifecycle hooks: PlaybackDialogCallback calls onPrepared when its dialog is confirmed, and
 * MediaManager.reset calls onRelease.
 */
package cn.fenbedex.talkmoment.framework.media;

public interface PlaybackCallback {
    void onPrepared();
    void onRelease();
}
