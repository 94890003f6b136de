package unnamed;

/**
 * Result of one LocationHelper request.
 */
public interface LocationResultListener {

    void onLocation(boolean ok, LocationInfo location);

    void onError(int code);
}
