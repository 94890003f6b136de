package unnamed;

/**
 * Per-session entries of the process-wide cache.
 */
public class SessionCache extends GlobalCache {
}
