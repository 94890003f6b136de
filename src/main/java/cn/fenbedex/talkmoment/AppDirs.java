package cn.fenbedex.talkmoment;

import java.io.File;

/**
 * The app's working directories, created on first use.
 */
public class AppDirs {

    public static String getImageCacheDir() {
        File dir = new File(WaApplication.context.getCacheDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
