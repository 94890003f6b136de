package unnamed;

/**
 * Stand-in for the video player library's player registry (the library is not served by any
 * registry): the player that owns the playback engine, or null.
 */
public class SessionHelper {
    private static BaseVideoPlayer currentPlayer;

    public static BaseVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    static void setCurrentPlayer(BaseVideoPlayer player) {
        currentPlayer = player;
    }
}
