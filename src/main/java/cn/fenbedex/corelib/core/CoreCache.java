package cn.fenbedex.corelib.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide cache of values that can be rebuilt on demand (e.g. the stored columns of a model
 * class). clear() drops everything.
 */
public final class CoreCache {

    private static final Map<Object, Object> values = new HashMap<>();

    public static synchronized Object get(Object key) {
        return values.get(key);
    }

    public static synchronized void put(Object key, Object value) {
        values.put(key, value);
    }

    public static synchronized void clear() {
        values.clear();
    }
}
