package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory cache, emptied when the main activity finishes.
 */
public class GlobalCache {

    protected static final Map<String, Object> sEntries = new HashMap<>();

    public static void clear() {
        sEntries.clear();
    }
}
