package unnamed;

/**
 * Cached audio entries of the process-wide cache, released with the main activity.
 */
public class AudioCache extends GlobalCache {

    public static void release() {
        clear();
    }
}
