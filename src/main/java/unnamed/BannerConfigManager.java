/*
 * Lazily creates one shared BannerConfig, which loads its cached settings on construction; refresh
 * starts a network fetch.
 */
package unnamed;

public class BannerConfigManager {
    private BannerConfig configLoader;

    private BannerConfigManager() {
        configLoader = new BannerConfig();
    }

    public void refresh() {
        configLoader.fetch();
    }

    public static BannerConfigManager getInstance() {
        return BannerConfigManager.InstanceHolder.instance;
    }

    /**
     * Loaded on the first getInstance call, so the manager is built only then.
     */
    private static final class InstanceHolder {
        static final BannerConfigManager instance = new BannerConfigManager();
    }
}
