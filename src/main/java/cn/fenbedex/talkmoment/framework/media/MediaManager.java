/*
 * Keeps every registered PlaybackController so that only one plays at a time. activate resets each
 * other controller, then plays the chosen one and remembers it as current; pauseAll and
 * startCurrent act on the registry and on that current controller. release tears everything down
 * through reset: each controller's listener is released, the current controller is detached, and
 * the PlaybackCallback hears onRelease once. The instance is created by a holder class on first
 * access.
 */
package cn.fenbedex.talkmoment.framework.media;

import android.view.TextureView;

import java.util.ArrayList;

import unnamed.Logger2;

public class MediaManager {

    /**
     * Uses 7, outside PlaybackController's 0 to 5 codes. PlayButtonView treats it as "link found"
     * and hides both buttons.
     */
    public static final int STATE_QUERIED_VIDEO_URL = 7;

    private boolean active = false;
    private PlaybackController currentController;
    private ArrayList<PlaybackController> controllers = new ArrayList<PlaybackController>();

    private MediaPlayerView surface;
    private TextureView textureView;
    private PlaybackCallback callback;

    private static final class InstanceHolder {
        static final MediaManager instance = new MediaManager();
    }

    private MediaManager() {

    }

    public static MediaManager getInstance() {
        return InstanceHolder.instance;
    }

    public static void release() {
        if (getInstance() == null) {
            return;
        }
        getInstance().reset();
    }

    /**
     * controller.release forwards to each controller's listener. callback is set to null after
     * onRelease, so a second reset does not notify it again.
     */
    private void reset() {
        for (PlaybackController controller : controllers) {
            controller.release();
        }
        controllers.clear();
        if (currentController != null) {
            currentController.setListener(null);
        }
        if (callback != null) {
            callback.onRelease();
            callback = null;
        }
        currentController = null;
        surface = null;
        textureView = null;
    }

    public void register(PlaybackController controller) {
        controllers.add(controller);
    }

    public void unregister(PlaybackController controller) {
        controllers.remove(controller);
    }

    /**
     * Other controllers are compared by identity and reset. This sends them STATE_RESET, and a
     * MediaPlayerWrapper releases its player on that code. Only then does the chosen controller
     * play.
     */
    public void activate(PlaybackController controller) {
        if (controller == null) {
            return;
        }
        for (PlaybackController ref : controllers) {
            if (controller == ref) {
                continue;
            }
            ref.reset();
        }

        currentController = controller;
        controller.play();
    }


    public boolean isActive() {
        return active;
    }

    public void pauseAll() {
        for (PlaybackController controller : controllers) {
            controller.pause();
        }
    }

    public void startCurrent() {
        if (this.currentController == null) return;
        currentController.play();
    }

    /**
     * Every message is logged at error level under one fixed tag.
     */
    public static void log(String msg) {
        Logger2.errorWithTag("mira_video_tag", msg);
    }

}
