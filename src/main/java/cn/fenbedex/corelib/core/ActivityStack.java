package cn.fenbedex.corelib.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive; an activity leaves it when it finishes.
 */
public final class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
