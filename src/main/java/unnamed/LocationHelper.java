package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * Location wrapper over the platform LocationManager: request() sets the listener, start() hands
 * it the newest last-known fix of the enabled providers (error 0 = no fix, 1 = no permission).
 */
public class LocationHelper {

    private static LocationHelper instance;

    private LocationResultListener listener;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void request(LocationResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener == null) {
            return;
        }

        LocationManager manager = (LocationManager) WaApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            listener.onError(1);
            return;
        }

        if (best == null) {
            listener.onError(0);
            return;
        }

        LocationInfo info = new LocationInfo();
        info.latitude = best.getLatitude();
        info.longitude = best.getLongitude();
        listener.onLocation(true, info);
    }
}
