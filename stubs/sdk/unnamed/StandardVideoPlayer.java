package unnamed;

import android.content.Context;

/**
 * Stand-in for the video player library's standard player (the library is not served by any
 * registry): the player of BaseVideoPlayer with all its controls.
 */
public class StandardVideoPlayer extends BaseVideoPlayer {

    public StandardVideoPlayer(Context context) {
        super(context);
    }
}
