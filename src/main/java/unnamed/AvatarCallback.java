package unnamed;

/**
 * Callbacks of AvatarLoader.
 */
public class AvatarCallback {

    public interface Listener {
        void onStart();

        void onLoaded(String key, AvatarInfo avatarInfo);

        /** The key this listener still waits for; a result for another key is not delivered. */
        String getKey();
    }
}
