// Stand-in backend (not the real service): the in-memory state of the test server and its JSON views.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    final String base;
    final Map<Long, M> users = new LinkedHashMap<>();
    final Map<String, M> groups = new LinkedHashMap<>();
    final Map<Long, M> legos = new LinkedHashMap<>();
    final Map<Long, M> topics = new LinkedHashMap<>();
    /** Activities and votes by id; a post carries one as an item {type, data:{id, ...}}. */
    final Map<Long, M> entities = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Chat lines by room id. */
    final M rooms = new M();
    final M seed;
    final List<Object> notifications, talks;
    private long nextId = 900000;

    Store(String base) throws IOException {
        this.base = base;
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) in = Store.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed.json not on the class path");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        in.close();
        seed = (M) resolve(Json.parse(b.toString(StandardCharsets.UTF_8)));
        for (Object o : seed.list("users")) {
            M u = (M) o;
            if (u.containsKey("password")) u.put("_password", u.remove("password"));
            users.put(u.l("uid"), u);
        }
        for (Object o : seed.list("topics")) topics.put(((M) o).l("id"), (M) o);
        for (Object o : seed.list("groups")) {
            M g = (M) o;
            M members = new M();
            for (Object mo : g.list("members")) {
                M m = mo instanceof M ? (M) mo : M.of("uid", M.num(mo));
                m.putIfAbsent("created_at", now() - 86400000L);
                members.put(m.s("uid"), m);
            }
            g.remove("members");
            g.put("_members", members);
            if (g.l("host") != 0) addMember(g, g.l("host"));
            groups.put(g.s("group"), g);
        }
        for (Object o : seed.list("legos")) {
            M l = (M) o;
            List<Object> cs = new ArrayList<>(l.list("comments"));
            l.remove("comments");
            addLego(l);
            for (Object c : cs) addComment(l, M.num(((M) c).get("uid")), ((M) c).s("text"), 0);
        }
        notifications = seed.list("notifications");
        talks = seed.list("talks");
        for (Object o : notifications) ((M) o).putIfAbsent("id", id());
    }

    /** Seed values: "/img/...", "/media/..." → this server's URL; "now-90m" / "now+2d" → epoch milliseconds. */
    private Object resolve(Object v) {
        if (v instanceof M) {
            for (Map.Entry<String, Object> e : ((M) v).entrySet()) e.setValue(resolve(e.getValue()));
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, resolve(l.get(i)));
        } else if (v instanceof String) {
            String s = (String) v;
            if (s.startsWith("/img/") || s.startsWith("/media/")) return base + s;
            Matcher m = Pattern.compile("now([+-]\\d+)([mhd])").matcher(s);
            if (m.matches()) {
                long unit = m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
                return now() + Long.parseLong(m.group(1)) * unit;
            }
        }
        return v;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    long id() {
        return ++nextId;
    }

    // ---------------------------------------------------------------- users

    M userRaw(long uid) {
        return users.get(uid);
    }

    /** Creates a plain account (guest or new sign-up). */
    M newUser(String name) {
        long uid = id();
        M u = M.of("uid", uid, "name", name.isEmpty() ? "用户" + uid : name, "avatar", base + "/img/user" + uid + ".png",
                "level", 1L, "gender", 0L, "desc", "", "school", "", "birthday", "", "total_bean", 200L,
                "created_at", now());
        users.put(uid, u);
        return u;
    }

    /** The public view of a user, or null. */
    M user(long uid) {
        M u = users.get(uid);
        if (u == null) return null;
        M v = u.copy();
        v.put("nick_name", u.s("name"));
        v.put("user_id", uid);
        return v;
    }

    /** Changes a user's beans; answers the "beans" object. */
    M beans(long uid, long delta) {
        M u = users.get(uid);
        long total = 0;
        if (u != null) {
            total = Math.max(0, u.l("total_bean") + delta);
            u.put("total_bean", total);
            if (delta != 0) u.list("_records").add(0, M.of("id", id(), "delta", delta, "created_at", now()));
        }
        return M.of("total_bean_delta", delta, "total_bean", total);
    }

    // ---------------------------------------------------------------- groups

    M members(M g) {
        return g.m("_members");
    }

    M member(M g, long uid) {
        Object m = members(g).get(String.valueOf(uid));
        return m instanceof M ? (M) m : null;
    }

    M addMember(M g, long uid) {
        M m = member(g, uid);
        if (m == null) {
            m = M.of("uid", uid, "created_at", now(), "activated_at", 0L, "blocked", false, "subscribe", 1L, "topped_at", 0L);
            members(g).put(String.valueOf(uid), m);
        }
        return m;
    }

    boolean isAuditor(M g, long uid) {
        for (Object a : g.list("auditors")) if (M.num(a) == uid) return true;
        return false;
    }

    boolean canManage(M g, long uid) {
        return uid != 0 && (g.l("host") == uid || isAuditor(g, uid));
    }

    List<Object> usersOf(List<Object> uids) {
        List<Object> l = new ArrayList<>();
        for (Object o : uids) {
            M u = user(M.num(o));
            if (u != null) l.add(u);
        }
        return l;
    }

    List<M> groupLegos(String gid, boolean pending) {
        List<M> l = new ArrayList<>();
        for (M x : legos.values()) {
            if (x.s("group").equals(gid) && pending == "pending".equals(x.s("state"))) l.add(x);
        }
        return l;
    }

    /** The group as the caller sees it. */
    M group(M g, long caller) {
        M v = g.copy();
        M me = member(g, caller);
        int n = members(g).size();
        v.put("size", (long) n);
        v.put("count", (long) n);
        v.put("total", (long) groupLegos(g.s("group"), false).size());
        v.put("joined", me != null);
        v.put("subscribe", me == null ? 0L : me.l("subscribe"));
        v.put("topped_at", me == null ? 0L : me.l("topped_at"));
        v.put("audited", isAuditor(g, caller));
        v.put("unread_count", 0L);
        v.put("host", g.l("host") == 0 ? null : user(g.l("host")));
        v.put("founder", user(g.l("founder") != 0 ? g.l("founder") : g.l("host")));
        v.put("auditors", usersOf(g.list("auditors")));
        long max = g.containsKey("max_auditors") ? g.l("max_auditors") : 3;
        v.put("remain_auditor_count", Math.max(0, max - g.list("auditors").size()));
        v.put("room_expert_count", (long) g.list("auditors").size());
        List<Object> tl = new ArrayList<>();
        for (Object t : g.list("topics")) {
            M tm = topics.get(M.num(t));
            if (tm != null) tl.add(tm.copy().with("size", (long) groupsOfTopic(tm.l("id")).size()));
        }
        v.put("topics", tl);
        List<Object> active = new ArrayList<>(), all = new ArrayList<>();
        for (Object o : members(g).values()) {
            M m = (M) o;
            M u = user(m.l("uid"));
            if (u == null) continue;
            all.add(u);
            if (m.l("activated_at") != 0) active.add(u);
        }
        v.put("active_members", active);
        v.put("members", all);
        List<Object> ov = new ArrayList<>();
        for (M x : groupLegos(g.s("group"), false)) {
            if (ov.size() < 4 && x.s("type").contains("image")) ov.add(lego(x, caller));
        }
        v.put("overviews", ov);
        v.putIfAbsent("visibility", "PUBLIC");
        v.putIfAbsent("members_visibility", "PUBLIC");
        v.putIfAbsent("joined_visibility", "PUBLIC");
        return v;
    }

    List<M> groupsOfTopic(long topicId) {
        List<M> l = new ArrayList<>();
        for (M g : groups.values()) {
            for (Object t : g.list("topics")) if (M.num(t) == topicId) l.add(g);
        }
        return l;
    }

    List<Object> groupList(Iterable<M> gs, long caller) {
        List<Object> l = new ArrayList<>();
        for (M g : gs) l.add(group(g, caller));
        return l;
    }

    /** A room's lines; a private room (user_<uid>_<uid>) with an account that has a greeting starts with it. */
    List<Object> lines(String room) {
        boolean fresh = !rooms.containsKey(room);
        List<Object> l = rooms.list(room);
        String[] p = room.split("_");
        for (int i = 1; fresh && p.length == 3 && p[0].equals("user") && i < 3; i++) {
            M u = users.get(M.num(p[i]));
            if (u != null && u.has("_greeting")) addLine(room, u.l("uid"), u.s("_greeting"));
        }
        return l;
    }

    /** Stores a line after the room's greeting; its id and text item let the session list answer it as it answers posts. */
    M addLine(String room, long uid, String content) {
        List<Object> l = lines(room);
        long id = id();
        M m = M.of("msg_id", id, "id", id, "room_id", room, "uid", uid, "user", user(uid), "content", content,
                "created_at", now(), "items", List.of(M.of("type", "text", "data", M.of("text", content))));
        l.add(m);
        return m;
    }

    // ---------------------------------------------------------------- posts

    /** Fills a new lego's derived fields and stores it. */
    M addLego(M l) {
        if (l.l("id") == 0) l.put("id", id());
        l.put("lego_id", l.l("id"));
        l.putIfAbsent("created_at", now());
        l.put("timestamp", l.l("created_at"));
        l.putIfAbsent("topped_at", 0L);
        l.putIfAbsent("selected_at", 0L);
        l.putIfAbsent("state", "passed");
        l.putIfAbsent("R", Json.write(l.list("items")));
        l.putIfAbsent("T", "{\"trust\":1}");
        l.list("comments");
        l.list("danmus");
        l.list("_likes");
        l.list("_favs");
        l.put("type", kind(l.list("items")));
        for (Object o : l.list("items")) {
            M d = ((M) o).m("data");
            String t = ((M) o).s("type");
            if ((t.equals("activity") || t.equals("vote")) && d.l("id") != 0) entities.putIfAbsent(d.l("id"), d.with("type", t.equals("vote") ? "vote" : d.has("type") ? d.s("type") : "activity"));
        }
        legos.put(l.l("id"), l);
        return l;
    }

    static String kind(List<Object> items) {
        String k = "text";
        for (Object o : items) {
            String t = ((M) o).s("type");
            if (!t.equals("text")) return t;
        }
        return k;
    }

    M addComment(M l, long uid, String content, long refer) {
        long id = id();
        Object parsed = Json.tryParse(content);
        String text = parsed instanceof M ? ((M) parsed).s("data") : content;
        M c = M.of("msg_id", id, "id", id, "lego_id", l.l("id"), "uid", uid, "content",
                parsed instanceof M ? content : Json.write(M.of("data", content)), "text", text,
                "refer_msg_id", refer, "created_at", now());
        l.list("comments").add(c);
        return c;
    }

    /** The lego as the caller sees it. */
    M lego(M l, long caller) {
        M v = l.copy();
        v.put("user", user(l.l("uid")));
        List<Object> items = new ArrayList<>();
        for (Object o : l.list("items")) {
            M it = (M) o, e = entities.get(it.m("data").l("id"));
            boolean carries = it.s("type").equals("activity") || it.s("type").equals("vote");
            items.add(carries && e != null ? M.of("type", it.s("type"), "data", e) : it);
        }
        v.put("items", items);
        List<Object> cs = new ArrayList<>();
        for (Object o : l.list("comments")) {
            M c = ((M) o).copy();
            c.put("user", user(c.l("uid")));
            M ref = findComment(l, c.l("refer_msg_id"));
            c.put("refer_user", ref == null ? null : user(ref.l("uid")));
            cs.add(c);
        }
        v.put("comments", cs);
        List<Object> ds = new ArrayList<>();
        for (Object o : l.list("danmus")) ds.add(((M) o).copy().with("user", user(((M) o).l("uid"))));
        v.put("danmus", ds);
        v.put("comment_count", (long) cs.size());
        v.put("like_count", (long) l.list("_likes").size());
        v.put("liked", contains(l.list("_likes"), caller));
        v.put("favorite", contains(l.list("_favs"), caller));
        v.put("pop_score", (long) (cs.size() * 2 + l.list("_likes").size()));
        M g = groups.get(l.s("group"));
        long status = l.l("topped_at") != 0 ? 1 : l.l("selected_at") != 0 ? 2 : "pending".equals(l.s("state")) ? 3 : 0;
        v.put("fans_group_status", M.of("status", status, "topped_at", l.l("topped_at"),
                "selected_at", l.l("selected_at"), "timestamp", l.l("created_at")));
        v.put("rank", l.l("topped_at") != 0 ? l.l("topped_at") + 10000000000000L : l.l("created_at"));
        if (g != null) {
            v.put("group_info", M.of("group", g.s("group"), "name", g.s("name"), "avatar", g.s("avatar"),
                    "joined", member(g, caller) != null));
        }
        return v;
    }

    M findComment(M l, long msgId) {
        for (Object o : l.list("comments")) if (((M) o).l("msg_id") == msgId) return (M) o;
        return null;
    }

    static boolean contains(List<Object> l, long v) {
        for (Object o : l) if (M.num(o) == v) return true;
        return false;
    }

    static void toggle(List<Object> l, long v, boolean on) {
        l.removeIf(o -> M.num(o) == v);
        if (on) l.add(v);
    }

    /** A notification for a user (skipped when the actor is the user). */
    void notify(long uid, long actor, String type, M lego, String content) {
        if (uid == 0 || uid == actor) return;
        notifications.add(0, M.of("id", id(), "uid", uid, "actor", actor, "type", type,
                "target_id", lego == null ? 0L : lego.l("id"), "group", lego == null ? "" : lego.s("group"),
                "content", content, "unread", true, "created_at", now()));
    }
}
