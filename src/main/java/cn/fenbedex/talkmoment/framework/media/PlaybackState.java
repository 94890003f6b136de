package cn.fenbedex.talkmoment.framework.media;

/**
 * One state of PlaybackController. Every event is ignored unless a state overrides it.
 */
public class PlaybackState {

    public void onLoad() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onReset() {
    }
}
