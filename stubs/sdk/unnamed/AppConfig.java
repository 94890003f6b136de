package unnamed;

/**
 * Stand-in for the video player library's media manager (the library is not served by any
 * registry): holds the one playback engine all players share.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    static MediaInterface engine = new MediaInterface();

    public static AppConfig getInstance() {
        return instance;
    }

    public static void release() {
        engine.release();
    }

    public static void seekTo(long time) {
        engine.seekTo(time);
    }

    /** Stops every player and frees the engine. */
    public void clear() {
        BaseVideoPlayer.releaseAllVideos();
    }
}
