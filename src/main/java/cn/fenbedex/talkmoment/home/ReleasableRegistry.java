package cn.fenbedex.talkmoment.home;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Releasable;

/**
 * Views that hold resources register under the context that created them; they are released
 * together when that context goes away. Entries are weak, so a registered view can still be
 * collected.
 */
public class ReleasableRegistry {
    private static ReleasableRegistry instance;

    private static class Entry {
        final WeakReference<Context> context;
        final WeakReference<Releasable> releasable;

        Entry(Context context, Releasable releasable) {
            this.context = new WeakReference<>(context);
            this.releasable = new WeakReference<>(releasable);
        }
    }

    private final ArrayList<Entry> entries = new ArrayList<>();

    public static synchronized ReleasableRegistry getInstance() {
        if (instance == null) {
            instance = new ReleasableRegistry();
        }
        return instance;
    }

    public void register(Context context, Releasable releasable) {
        entries.add(new Entry(context, releasable));
    }

    public void release(Context context) {
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            Context owner = entry.context.get();
            if (owner == null || owner == context) {
                iterator.remove();
                Releasable releasable = entry.releasable.get();
                if (releasable != null) {
                    releasable.release();
                }
            }
        }
    }
}
