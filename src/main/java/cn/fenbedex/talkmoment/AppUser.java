package cn.fenbedex.talkmoment;

import unnamed.UserManager;

/**
 * The current user as the rest of the app reads it: a cache that UserManager feeds.
 */
public class AppUser {
    private static final AppUser instance = new AppUser();

    private static int uid;
    private static boolean loaded;
    private static boolean deviceInfoUploaded;

    public static AppUser getInstance() {
        return instance;
    }

    public static int getUid() {
        return uid;
    }

    public static int getUserId() {
        return uid;
    }

    public static int getCurrentUserId() {
        return uid;
    }

    /**
     * Set by UserManager whenever it loads or changes the user id.
     */
    public static void setUserId(int userId) {
        uid = userId;
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().isLogined();
    }

    public static void setLoggedIn(boolean loggedIn) {
        loaded = loaded || loggedIn;
    }

    public static void setDeviceInfoUploaded(boolean uploaded) {
        deviceInfoUploaded = uploaded;
    }
}
