package cn.fenbedex.corelib.core;

import android.content.Context;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * Base of the app-wide managers: gives them the application context.
 */
public abstract class BaseManager {

    protected Context context;

    protected BaseManager() {
        context = WaApplication.getInstance();
    }
}
