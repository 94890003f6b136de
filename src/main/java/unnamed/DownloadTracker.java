package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the downloads started by the app; forgotten on release.
 */
public class DownloadTracker {

    private static final DownloadTracker sInstance = new DownloadTracker();

    private final List<Long> mDownloadIds = new ArrayList<>();

    public static DownloadTracker getInstance() {
        return sInstance;
    }

    public void release() {
        mDownloadIds.clear();
    }
}
