package unnamed;

/**
 * Cached views of the process-wide cache.
 */
public class ViewCache extends GlobalCache {
}
