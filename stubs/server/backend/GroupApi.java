// Stand-in backend (not the real service): fan-group endpoints (join, leave, edit, members, auditors, topics).
package backend;

import backend.BackendServer.Req;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class GroupApi extends Api {
    GroupApi(Store st) {
        super(st);
    }

    /** By id, or else by name (deep links carry either). */
    M find(String key) {
        M g = st.groups.get(key);
        if (g != null) return g;
        for (M x : st.groups.values()) if (x.s("name").equals(key)) return x;
        return null;
    }

    private static M noGroup() {
        return err(404, "圈子不存在");
    }

    List<M> joined(long uid) {
        List<M> l = new ArrayList<>();
        for (M g : st.groups.values()) if (st.member(g, uid) != null) l.add(g);
        l.sort((a, b) -> Long.compare(st.member(b, uid).l("created_at"), st.member(a, uid).l("created_at")));
        return l;
    }

    List<M> notJoined(long uid) {
        List<M> l = new ArrayList<>();
        for (M g : st.groups.values()) {
            if (st.member(g, uid) == null && !"PRIVATE".equals(g.s("visibility"))) l.add(g);
        }
        return l;
    }

    M create(long founder, long host, String name, Req r) {
        String id = UUID.randomUUID().toString().replace("-", "");
        M g = M.of("group", id, "name", name, "desc", r == null ? "" : r.s("desc"),
                "avatar", r != null && r.has("avatar") ? r.s("avatar") : st.base + "/img/group" + id + ".png",
                "background", r != null && r.has("background") ? r.s("background") : st.base + "/img/cover" + id + ".png",
                "visibility", r != null && r.has("visibility") ? r.s("visibility") : "PUBLIC",
                "visibility_code", r == null ? "" : r.s("visibility_code"), "created_at", Store.now(),
                "host", host, "founder", founder, "category", "", "_members", new M());
        st.groups.put(id, g);
        st.addMember(g, founder);
        if (host != 0) st.addMember(g, host);
        else g.list("auditors").add(founder);
        return g;
    }

    private void edit(M g, Req r, String... keys) {
        for (String k : keys) if (r.p.containsKey(k)) g.put(k, r.s(k));
    }

    @Override
    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/group/get", r -> {
            M g = find(r.s("group"));
            return g == null ? noGroup() : okTop(st.group(g, r.uid()));
        });
        routes.put("/group/join", r -> {
            M g = find(r.s("group"));
            if (g == null) return noGroup();
            if (r.uid() == 0 || st.userRaw(r.uid()) == null) return err(1, "请先登录");
            if (st.member(g, r.uid()) != null) return okTop(M.of("group", g.s("group"), "beans", st.beans(r.uid(), 0)));
            if ("PRIVATE".equals(g.s("visibility")) && !g.s("visibility_code").equals(r.s("visibility_code"))) {
                return err(3, r.has("visibility_code") ? "圈子暗号错误" : "请输入圈子暗号");
            }
            st.addMember(g, r.uid());
            st.notify(g.l("host") != 0 ? g.l("host") : g.l("founder"), r.uid(), "group_member_add", null, g.s("name"));
            return okTop(M.of("group", g.s("group"), "beans", st.beans(r.uid(), 10)));
        });
        routes.put("/group/leave", r -> {
            M g = find(r.s("group"));
            if (g == null) return noGroup();
            if (g.l("host") == r.uid()) return err(2, "圈主不能退出圈子");
            st.members(g).remove(String.valueOf(r.uid()));
            Store.toggle(g.list("auditors"), r.uid(), false);
            return ok();
        });
        routes.put("/group/post", r -> {
            long uid = r.l("founder_uid");
            if (st.userRaw(uid) == null) return err(1, "请先登录");
            if (r.s("name").trim().isEmpty()) return err(2, "圈子名称不能为空");
            if (find(r.s("name")) != null) return err(2, "圈子名称已存在");
            M g = create(uid, 0, r.s("name"), r);
            M v = st.group(g, uid);
            return ok(v).with("group", v).with("beans", st.beans(uid, 0));
        });
        routes.put("/group/put", r -> {
            M g = find(r.s("group"));
            if (g == null) return noGroup();
            if (!st.canManage(g, r.uid()) && g.l("founder") != r.uid()) return err(403, "没有权限");
            edit(g, r, "name", "desc", "avatar", "background", "visibility", "visibility_code");
            return okTop(st.group(g, r.uid()));
        });
        BackendServer.Handler put = r -> {
            M g = find(r.s("group"));
            if (g == null) return noGroup();
            edit(g, r, "avatar", "background", "desc", "visibility", "visibility_code");
            return okTop(st.group(g, r.uid()));
        };
        for (String p : new String[]{"avatar", "background", "desc", "visibility", "visibility/code"}) {
            routes.put("/group/" + p + "/put", put);
        }
        routes.put("/group/user/top", r -> userTop(r, true));
        routes.put("/group/user/untop", r -> userTop(r, false));
        routes.put("/group/subscribe/put", r -> {
            M g = find(r.s("group"));
            M m = g == null ? null : st.member(g, r.uid());
            if (m == null) return err(1, "请先加入圈子");
            m.put("subscribe", r.l("subscribe"));
            return ok();
        });
        routes.put("/group/member/status", r -> {
            M g = find(r.s("group"));
            M m = g == null ? null : st.member(g, r.l("uid"));
            M s = M.of("created_at", m == null ? 0L : m.l("created_at"), "activated_at", m == null ? 0L : m.l("activated_at"),
                    "blocked", m != null && m.b("blocked"), "auditor", g != null && st.isAuditor(g, r.l("uid")));
            return okTop(s);
        });
        routes.put("/group/user/list", r -> {
            long start = r.l("start_created_at"), limit = r.has("limit") ? r.l("limit") : 1000;
            List<M> l = new ArrayList<>();
            List<M> all = joined(r.uid());
            all.sort((a, b) -> Long.compare(b.l("created_at"), a.l("created_at")));
            for (M g : all) if (l.size() < limit && (start <= 0 || g.l("created_at") <= start)) l.add(g);
            List<Object> out = st.groupList(l, r.uid());
            for (Object o : out) ((M) o).put("joined_at", st.member(find(((M) o).s("group")), r.uid()).l("created_at"));
            return out;
        });
        routes.put("/group/list/by/joined", r -> ok(st.groupList(joined(r.uid()), r.uid())));
        routes.put("/group/recommend/joined/list", r -> {
            List<Object> l = st.groupList(joined(r.uid()), r.uid());
            return ok(M.of("list", l, "total", (long) l.size()));
        });
        BackendServer.Handler recommend = r -> {
            List<M> l = notJoined(r.uid());
            int from = (int) Math.min(l.size(), Math.max(0, r.l("cursor")));
            int to = (int) Math.min(l.size(), from + (r.has("limit") ? r.l("limit") : l.size()));
            return ok(st.groupList(l.subList(from, to), r.uid()));
        };
        routes.put("/group/recommend/list", recommend);
        routes.put("/group/recommend/list/by/history", recommend);
        routes.put("/group/list/by/topic", r -> ok(st.groupList(st.groupsOfTopic(r.l("topic_id")), r.uid())));
        routes.put("/group/search", r -> {
            String k = r.s("keywords").trim();
            List<M> l = new ArrayList<>();
            for (M g : st.groups.values()) {
                if (!k.isEmpty() && (g.s("name").contains(k) || g.s("desc").contains(k) || g.s("group").equals(k))) l.add(g);
            }
            return ok(st.groupList(l, r.uid()));
        });
        routes.put("/group/category/list", r -> st.seed.list("categories"));
        routes.put("/group/category/all/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Object c : st.seed.list("categories")) {
                out.add(M.of("name", ((M) c).s("name"), "list", st.groupList(byCategory(((M) c).s("name")), r.uid())));
            }
            return out;
        });
        routes.put("/group/list/by/category", r -> {
            List<M> l = byCategory(r.s("name"));
            int from = (int) Math.min(l.size(), Math.max(0, r.l("offset")));
            int to = (int) Math.min(l.size(), from + (r.has("limit") ? r.l("limit") : 20));
            return st.groupList(l.subList(from, to), r.uid());
        });
        routes.put("/group/by/host_uid", r -> {
            long host = r.l("host_uid");
            for (M g : st.groups.values()) if (g.l("host") == host) return okTop(st.group(g, r.uid()));
            M u = st.userRaw(host);
            if (u == null || !r.b("auto_create")) return err(404, "圈子不存在");
            return okTop(st.group(create(host, host, u.s("name") + "的圈子", null), r.uid()));
        });
        routes.put("/group/auditor/add", r -> {
            M g = find(r.s("group"));
            if (g == null) return noGroup();
            long uid = r.l("auditor_uid");
            if (st.member(g, uid) == null) return err(1, "请先加入圈子");
            if (st.isAuditor(g, uid)) return ok();
            long max = g.containsKey("max_auditors") ? g.l("max_auditors") : 3;
            if (g.list("auditors").size() >= max) return err(2, "位子已满");
            g.list("auditors").add(uid);
            return ok();
        });
        routes.put("/group/auditor/leave", r -> {
            M g = find(r.s("group"));
            if (g == null) return noGroup();
            Store.toggle(g.list("auditors"), r.l("auditor_uid"), false);
            return ok();
        });
        routes.put("/group/active/members/set", r -> memberFlag(r, "activated_at", Store.now()));
        routes.put("/group/active/members/unset", r -> memberFlag(r, "activated_at", 0L));
        routes.put("/group/member/block", r -> memberFlag(r, "blocked", true));
        routes.put("/group/member/unblock", r -> memberFlag(r, "blocked", false));
        routes.put("/group/members/remove", r -> memberFlag(r, null, null));
        routes.put("/group/topics/add", r -> topics(r, true));
        routes.put("/group/topics/remove", r -> topics(r, false));
        routes.put("/group/topics/get/topic", r -> {
            M t = st.topics.get(r.l("topic_id"));
            if (t == null) return err(404, "话题不存在");
            List<M> gs = st.groupsOfTopic(t.l("id"));
            return okTop(t.copy().with("size", (long) gs.size()).with("groups", st.groupList(gs, r.uid())));
        });
        routes.put("/group/topics/add/score", r -> {
            M t = st.topics.get(r.l("topic_id"));
            if (t == null) return err(404, "话题不存在");
            t.put("score", t.l("score") + 1);
            return okTop(t.copy());
        });
        routes.put("/group/qrcode/get", r -> okTop(M.of("url", st.base + "/img/qr_" + r.s("group") + ".png")));
        routes.put("/points_center/user/points/get", r -> okTop(points(r.l("uid"))));
        routes.put("/arena/room/expert/all", r -> {
            List<Object> l = new ArrayList<>();
            for (M g : st.groups.values()) l.addAll(st.usersOf(g.list("auditors")));
            return ok(l);
        });
    }

    private M userTop(Req r, boolean on) {
        M g = find(r.s("group"));
        M m = g == null ? null : st.member(g, r.uid());
        if (m == null) return err(1, "请先加入圈子");
        m.put("topped_at", on ? Store.now() : 0L);
        return ok();
    }

    /** Sets a flag on the members named by members[] or member_uid; a null key removes them. */
    private M memberFlag(Req r, String key, Object value) {
        M g = find(r.s("group"));
        if (g == null) return noGroup();
        if (r.has("auditor_uid") && !st.canManage(g, r.l("auditor_uid"))) return err(403, "没有权限");
        List<Object> uids = new ArrayList<>(r.list("members"));
        if (r.has("member_uid")) uids.add(r.s("member_uid"));
        for (Object u : uids) {
            long uid = M.num(u);
            if (key == null) {
                if (uid == g.l("host")) return err(2, "不能移除圈主");
                st.members(g).remove(String.valueOf(uid));
                Store.toggle(g.list("auditors"), uid, false);
                continue;
            }
            M m = st.member(g, uid);
            if (m == null) return err(1, "该用户不是圈子成员");
            m.put(key, value);
        }
        return ok();
    }

    private M topics(Req r, boolean add) {
        M g = find(r.s("group"));
        if (g == null) return noGroup();
        for (Object t : r.list("topics")) {
            long id = M.num(t);
            if (id == 0 || (add && !st.topics.containsKey(id))) continue;
            Store.toggle(g.list("topics"), id, add);
        }
        return okTop(st.group(g, r.uid()));
    }

    private List<M> byCategory(String name) {
        List<M> l = new ArrayList<>();
        for (M g : st.groups.values()) if (g.s("category").equals(name)) l.add(g);
        return l;
    }

    /** Experience points of a user, computed from what the user posted and received. */
    M points(long uid) {
        long ugc = 0, pop = 0, creative = 0, audit = 0;
        for (M l : st.legos.values()) {
            if (l.l("uid") == uid) {
                ugc += 10;
                pop += l.list("_likes").size() + l.list("comments").size() * 2L;
                if (l.l("selected_at") != 0) creative += 20;
            }
            for (Object c : l.list("comments")) if (((M) c).l("uid") == uid) ugc += 2;
        }
        for (M g : st.groups.values()) if (st.isAuditor(g, uid)) audit += 30;
        long energy = st.userRaw(uid) == null ? 0 : st.userRaw(uid).l("total_bean") / 10;
        M p = M.of("pop_score", pop, "energy_score", energy, "ugc_score", ugc, "creative_score", creative,
                "audit_score", audit, "total_score", pop + energy + ugc + creative + audit);
        for (String k : new ArrayList<>(p.keySet())) p.put(k + "_delta", 0L);
        return p;
    }
}
