package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;

/**
 * The app's usage events (page visits, clicks, playback time). With no analytics service here,
 * each event is written to the log under the tag "event"; disabled turns tracking off.
 */
public class EventTracker {
    public static boolean disabled = false;

    private static EventTracker instance;
    private final HashMap<Object, long[]> playbacks = new HashMap<>();

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void init(Context context) {
        record("first_start", context.getPackageName());
    }

    public void onActivityCreate(Activity activity) {
        record("activity_create", activity.getClass().getSimpleName());
    }

    public void onActivityResume(Activity activity) {
        record("activity_resume", activity.getClass().getSimpleName());
    }

    public void onActivityPause(Activity activity) {
        record("activity_pause", activity.getClass().getSimpleName());
    }

    public void onEvent(Context context, String id) {
        record(id, null);
    }

    public void onEvent(Context context, String id, String label) {
        record(id, label);
    }

    public void track(Context context, String id) {
        record(id, null);
    }

    public void track(Context context, String id, String label) {
        record(id, label);
    }

    public void trackEvent(Context context, String id) {
        record(id, null);
    }

    public void track(CardFeed card, int uid, long id) {
        record("card_open", "uid=" + uid + " lego=" + id);
    }

    public void track(CardFeed card) {
        record("card_view", card == null ? null : String.valueOf(card.id));
    }

    /**
     * Playback under a key (the player view or its listener) starts: the user, the item or
     * position and the start time are kept until it stops.
     */
    public void onPlayStart(Object key, int uid, long position) {
        playbacks.put(key, new long[]{uid, position, System.currentTimeMillis()});
    }

    public void onPlayStop(Object key) {
        long[] start = playbacks.remove(key);
        if (start != null) {
            record("play_time", "uid=" + start[0] + " item=" + start[1] + " ms=" + (System.currentTimeMillis() - start[2]));
        }
    }

    public void startTracking(Object key, int uid, long legoId) {
        onPlayStart(key, uid, legoId);
    }

    public void stopTracking(Object key) {
        onPlayStop(key);
    }

    private void record(String id, String label) {
        if (disabled) {
            return;
        }
        Logger.debug("event", label == null ? id : id + " " + label);
    }

    public void release() {
        playbacks.clear();
        instance = null;
    }
}
