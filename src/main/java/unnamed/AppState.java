package unnamed;

import java.io.File;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * The image disk cache is wiped on exit when less than 50 MB of storage is left.
 */
public class AppState {

    private static final long LOW_SPACE = 50L * 1024 * 1024;

    public static boolean shouldClearCache() {
        File dir = WaApplication.appContext.getCacheDir();
        return dir.getUsableSpace() < LOW_SPACE;
    }
}
