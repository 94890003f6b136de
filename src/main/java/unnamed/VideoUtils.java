package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.Map;

/**
 * Video player helpers: the source at an index, Wi-Fi check and time text.
 */
public class VideoUtils {

    /**
     * The first element is either a map of named sources (definition → url) or, without one, the
     * sources themselves.
     */
    public static Object getCurrentUrl(Object[] dataSourceObjects, int index) {
        if (dataSourceObjects[0] instanceof Map) {
            int i = 0;
            for (Object value : ((Map) dataSourceObjects[0]).values()) {
                if (i++ == index) {
                    return value;
                }
            }
            return null;
        }
        return dataSourceObjects[index];
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * mm:ss, or h:mm:ss from one hour on. Example: 210000 ms gives "03:30".
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
