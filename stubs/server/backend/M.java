// Stand-in backend (not the real service): a JSON object with typed getters.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class M extends LinkedHashMap<String, Object> {
    static M of(Object... kv) {
        M m = new M();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    M with(String k, Object v) {
        put(k, v);
        return this;
    }

    String s(String k) {
        Object v = get(k);
        return v == null ? "" : v instanceof Double ? Json.write(v) : v.toString();
    }

    boolean has(String k) {
        return !s(k).isEmpty();
    }

    long l(String k) {
        return num(get(k));
    }

    static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean b(String k) {
        Object v = get(k);
        return v instanceof Boolean ? (Boolean) v : v != null && (l(k) != 0 || "true".equals(v));
    }

    M m(String k) {
        Object v = get(k);
        if (v instanceof M) return (M) v;
        M n = new M();
        put(k, n);
        return n;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        Object v = get(k);
        if (v instanceof List) return (List<Object>) v;
        List<Object> n = new ArrayList<>();
        put(k, n);
        return n;
    }

    /** A shallow copy (internal "_" keys are dropped when written). */
    M copy() {
        M c = new M();
        c.putAll(this);
        return c;
    }
}
