package unnamed;

/**
 * Crash and bug reporting. The reporting SDK is a stand-in here (Bugtags), so this only keeps
 * whether reporting was switched on: it is for release builds.
 */
public class BugReportManager {
    private static BugReportManager instance;
    private boolean enabled;

    public static synchronized BugReportManager getInstance() {
        if (instance == null) {
            instance = new BugReportManager();
        }
        return instance;
    }

    public void init(boolean debug) {
        enabled = !debug;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        enabled = false;
        instance = null;
    }
}
