package cn.fenbedex.talkmoment.lab;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.LifecycleHooks;

/**
 * Collects the user's reading and picture actions of the current foreground session, each stamped
 * with its time; the collection starts over for a new user or a new activity.
 */
public class LabTracker {
    private static LabTracker instance;

    private final ArrayList<JSONObject> actions = new ArrayList<>();
    private boolean foreground;

    private final LifecycleHooks.LifecycleListener settings = new LifecycleHooks.LifecycleListener() {
        @Override
        public void onStart() {
            foreground = true;
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            foreground = false;
        }

        @Override
        public void onDestroy() {
            actions.clear();
        }
    };

    public static synchronized LabTracker getInstance() {
        if (instance == null) {
            instance = new LabTracker();
        }
        return instance;
    }

    public LifecycleHooks.LifecycleListener getSettings() {
        return settings;
    }

    public void track(JSONObject action) {
        if (!foreground || action == null) {
            return;
        }
        try {
            action.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        actions.add(action);
    }

    public void onResume() {
        foreground = true;
    }

    public void onPause() {
        foreground = false;
    }

    public void refresh() {
        actions.clear();
    }

    public void release() {
        actions.clear();
        instance = null;
    }
}
