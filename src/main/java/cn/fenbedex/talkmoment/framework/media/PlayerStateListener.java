/*
 * Receives controller state codes; the boolean from onState tells PlaybackController whether to
 * move to its next state. release is called by PlaybackController.release.
 */
package cn.fenbedex.talkmoment.framework.media;

public interface PlayerStateListener {
    boolean onState(int state);

    void release();
}
