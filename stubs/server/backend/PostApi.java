// Stand-in backend (not the real service): posts (legos), comments, likes, activities, votes and feed lists.
package backend;

import backend.BackendServer.Req;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class PostApi extends Api {
    PostApi(Store st) {
        super(st);
    }

    /** The posted content R: an item, an array of items, an object with items, or plain text. */
    static List<Object> items(String r) {
        Object j = Json.tryParse(r);
        List<Object> out = new ArrayList<>();
        if (j instanceof M && ((M) j).get("items") instanceof List) j = ((M) j).get("items");
        if (j instanceof List) {
            for (Object o : (List<Object>) j) out.addAll(items(o instanceof String ? (String) o : Json.write(o)));
        } else if (j instanceof M && ((M) j).containsKey("type")) {
            M m = (M) j;
            M data = m.get("data") instanceof M ? (M) m.get("data") : m.copy();
            data.remove("type");
            out.add(M.of("type", m.s("type"), "data", data));
        } else if (j instanceof M) {
            out.add(M.of("type", "text", "data", j));
        } else if (r != null && !r.trim().isEmpty()) {
            out.add(M.of("type", "text", "data", M.of("text", r)));
        }
        return out;
    }

    private M lego(Req r) {
        return st.legos.get(r.has("lego_id") ? r.l("lego_id") : r.l("id"));
    }

    private static M noLego() {
        return err(404, "帖子不存在");
    }

    /** Creates a post by uid in group gid (gid "" = a moment outside groups); null = refused. */
    private M post(long uid, String gid, List<Object> items, M extra) {
        M l = M.of("uid", uid, "group", gid, "items", items);
        if (extra != null) l.putAll(extra);
        M g = st.groups.get(gid);
        if (g != null && g.b("need_audit") && !st.canManage(g, uid)) l.put("state", "pending");
        st.addLego(l);
        st.beans(uid, 5);
        if (g != null) st.notify(g.l("host") != 0 ? g.l("host") : g.l("founder"), uid, "group_lego_post", l, "");
        return l;
    }

    private String checkPoster(long uid, String gid, List<Object> items) {
        if (st.userRaw(uid) == null) return "请先登录";
        if (items.isEmpty()) return "内容不能为空";
        M g = st.groups.get(gid);
        if (!gid.isEmpty() && g == null) return "圈子不存在";
        if (g != null && st.member(g, uid) == null) return "请先加入圈子";
        if (g != null && st.member(g, uid).b("blocked")) return "你已被关进小黑屋";
        return null;
    }

    private M postResult(String key, Object value) {
        return ok(M.of("err_code", 0L, "err_msg", "", "error", M.of("err_msg", ""), key, value));
    }

    @Override
    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/group/lego/moment/post", r -> {
            String gid = r.has("group") ? r.s("group") : r.list("groups").isEmpty() ? "" : r.list("groups").get(0).toString();
            List<Object> items = items(r.s("R"));
            String e = checkPoster(r.uid(), gid, items);
            if (e != null) return err(2, e);
            M l = post(r.uid(), gid, items, M.of("R", r.s("R"), "T", r.s("T")));
            return postResult("lego", st.lego(l, r.uid()));
        });
        routes.put("/group/lego/multi/post", r -> {
            M t = Json.tryParse(r.s("T")) instanceof M ? (M) Json.tryParse(r.s("T")) : new M();
            M parent = st.legos.get(t.l("parent_lego"));
            List<Object> items = items(r.s("R"));
            if (parent != null) items.addAll(parent.list("items"));
            List<Object> out = new ArrayList<>();
            for (Object g : r.list("groups")) {
                String e = checkPoster(r.uid(), g.toString(), items);
                if (e != null) return err(2, e);
            }
            if (parent != null) st.notify(parent.l("uid"), r.uid(), "group_lego_forward", parent, r.s("R"));
            List<M> made = new ArrayList<>();
            for (Object g : r.list("groups")) {
                made.add(post(r.uid(), g.toString(), new ArrayList<>(items), M.of("R", r.s("R"), "T", r.s("T"),
                        "parent_lego", parent == null ? 0L : parent.l("id"))));
            }
            for (M l : made) {
                for (M o : made) {
                    M g = st.groups.get(o.s("group"));
                    if (o != l) l.list("forward_groups").add(M.of("group", g.s("group"), "name", g.s("name"), "avatar", g.s("avatar")));
                }
                out.add(st.lego(l, r.uid()));
            }
            return postResult("list", out);
        });
        BackendServer.Handler edit = r -> {
            M l = lego(r);
            if (l == null) return noLego();
            M g = st.groups.get(l.s("group"));
            if (l.l("uid") != r.uid() && (g == null || !st.canManage(g, r.uid()))) return err(403, "没有权限");
            List<Object> items = items(r.s("R"));
            if (items.isEmpty()) return err(2, "内容不能为空");
            l.put("items", items);
            l.put("R", r.s("R"));
            l.put("type", Store.kind(items));
            l.put("updated_at", Store.now());
            List<Object> out = new ArrayList<>();
            out.add(st.lego(l, r.uid()));
            return ok(out);
        };
        routes.put("/group/lego/moment/put", edit);
        routes.put("/group/lego/put", edit);
        routes.put("/group/lego/top", r -> flag(r, "topped_at", true));
        routes.put("/group/lego/untop", r -> flag(r, "topped_at", false));
        routes.put("/group/lego/select", r -> flag(r, "selected_at", true));
        routes.put("/group/lego/unselect", r -> flag(r, "selected_at", false));
        routes.put("/group/lego/del", r -> {
            M l = lego(r);
            if (l == null) return noLego();
            M g = st.groups.get(l.s("group"));
            if (l.l("uid") != r.uid() && (g == null || !st.canManage(g, r.uid()))) return err(403, "没有权限");
            st.legos.remove(l.l("id"));
            return ok();
        });
        routes.put("/userlibrary/user/lego/del", r -> {
            M l = lego(r);
            if (l == null) return noLego();
            if (r.uid() != 0 && l.l("uid") != r.uid()) return err(403, "没有权限");
            st.legos.remove(l.l("id"));
            return ok();
        });
        routes.put("/group/lego/audit", r -> {
            M l = lego(r);
            M g = st.groups.get(r.s("group"));
            long auditor = r.l("auditor_uid");
            if (l == null) return noLego();
            if (g == null || !st.canManage(g, auditor)) return err(403, "没有权限");
            String s = r.s("state");
            if (s.equals("1") || s.equalsIgnoreCase("pick") || s.equalsIgnoreCase("passed")) {
                l.put("state", "passed");
                st.notify(l.l("uid"), auditor, "group_lego_audit", l, "");
                l.put("created_at", Store.now());
                l.put("timestamp", l.l("created_at"));
            } else {
                st.legos.remove(l.l("id"));
            }
            return okTop(M.of("beans", st.beans(auditor, 2)));
        });
        routes.put("/group/top_post/get", r -> {
            List<Object> l = new ArrayList<>();
            for (M x : sorted(x -> x.s("group").equals(r.s("group")) && x.l("topped_at") != 0, "topped_at")) {
                l.add(st.lego(x, r.uid()));
            }
            return ok(M.of("top_posts", l));
        });
        routes.put("/arena/room/lego/comment/post", r -> {
            M l = lego(r);
            if (st.userRaw(r.uid()) == null) return err(1, "请先登录");
            if (l == null) return noLego();
            String content = r.s("content");
            Object parsed = Json.tryParse(content);
            String text = parsed instanceof M ? ((M) parsed).s("data") : content;
            if (text.trim().isEmpty()) return err(2, "评论不能为空");
            M ref = st.findComment(l, r.l("refer_msg_id"));
            M c = st.addComment(l, r.uid(), content, ref == null ? 0 : ref.l("msg_id"));
            st.notify(l.l("uid"), r.uid(), "group_lego_comment", l, text);
            if (ref != null) st.notify(ref.l("uid"), r.uid(), "group_lego_comment_reply", l, text);
            M view = c.copy().with("user", st.user(r.uid()));
            return ok(M.of("comment", view, "beans", st.beans(r.uid(), 1), "points",
                    M.of("ugc_score_delta", 2L, "total_score_delta", 2L)));
        });
        routes.put("/arena/room/lego/comment/del", r -> {
            for (M l : st.legos.values()) {
                M c = st.findComment(l, r.l("msg_id"));
                if (c == null) continue;
                M g = st.groups.get(l.s("group"));
                if (c.l("uid") != r.uid() && l.l("uid") != r.uid() && (g == null || !st.canManage(g, r.uid()))) {
                    return err(403, "没有权限");
                }
                l.list("comments").remove(c);
                return ok();
            }
            return err(404, "评论不存在");
        });
        routes.put("/converse/user/session/by/lego_id", r -> {
            M l = lego(r);
            if (l == null) return noLego();
            M v = st.lego(l, r.uid());
            List<Object> sessions = new ArrayList<>();
            sessions.add(v);
            return okTop(M.of("lego", v, "sessions", sessions, "comments", v.get("comments")));
        });
        routes.put("/converse/user/session/list", r -> {
            List<Object> l = new ArrayList<>();
            for (M x : sorted(x -> passed(x) && x.l("created_at") > r.l("cursor"), "created_at")) {
                M g = st.groups.get(x.s("group"));
                boolean mine = r.has("room_id") ? x.s("group").equals(r.s("room_id")) : g != null && st.member(g, r.uid()) != null;
                if (l.size() < 20 && g != null && mine) l.add(st.lego(x, r.uid()));
            }
            for (Object o : st.lines(r.s("room_id"))) if (((M) o).l("created_at") > r.l("cursor")) l.add(o);
            l.sort((a, b) -> Long.compare(((M) b).l("created_at"), ((M) a).l("created_at")));
            return ok(M.of("sessions", l, "cursor", l.isEmpty() ? r.l("cursor") : ((M) l.get(0)).l("created_at")));
        });
        routes.put("/group/lego/like", r -> mark(r, "_likes", true));
        routes.put("/group/lego/unlike", r -> mark(r, "_likes", false));
        routes.put("/group/unlike/post", r -> mark(r, "_likes", false));
        routes.put("/group/lego/favorite", r -> mark(r, "_favs", true));
        routes.put("/group/lego/unfavorite", r -> mark(r, "_favs", false));
        routes.put("/group/lego/report", r -> {
            M l = lego(r);
            if (l == null) return noLego();
            l.list("_reports").add(M.of("uid", r.uid(), "reason", r.s("reason")));
            return ok();
        });
        routes.put("/video/lego/link/extract", r -> {
            M l = lego(r);
            String url = "";
            if (l != null) for (Object i : l.list("items")) if (((M) i).m("data").has("video_url")) url = ((M) i).m("data").s("video_url");
            return url.isEmpty() ? err(404, "err") : okTop(M.of("video_url", url));
        });
        activities(routes);
        feeds(routes);
    }

    /** Pin / essence flags: managers only, at most 3 pinned posts per group. */
    private M flag(Req r, String key, boolean on) {
        M l = lego(r);
        if (l == null) return noLego();
        M g = st.groups.get(l.s("group"));
        if (g == null || !st.canManage(g, r.uid())) return err(403, "没有权限");
        if (on && key.equals("topped_at") && l.l(key) == 0
                && sorted(x -> x.s("group").equals(l.s("group")) && x.l("topped_at") != 0, "topped_at").size() >= 3) {
            return err(2, "置顶位已满");
        }
        l.put(key, on ? Store.now() : 0L);
        return ok();
    }

    private M mark(Req r, String key, boolean on) {
        M l = lego(r);
        if (l == null) return noLego();
        if (st.userRaw(r.uid()) == null) return err(1, "请先登录");
        if (on && key.equals("_likes") && !Store.contains(l.list(key), r.uid())) {
            st.notify(l.l("uid"), r.uid(), "group_lego_like", l, "");
        }
        Store.toggle(l.list(key), r.uid(), on);
        return ok(M.of("like_count", (long) l.list("_likes").size(), "favorite", Store.contains(l.list("_favs"), r.uid())));
    }

    private void activities(Map<String, BackendServer.Handler> routes) {
        routes.put("/group/activity/post", r -> {
            String e = checkPoster(r.uid(), r.s("group"), List.of(1));
            if (e != null) return err(2, e);
            M old = st.entities.get(r.l("id"));
            M a = r.p.copy();
            a.put("id", old != null && old.l("uid") == r.uid() ? old.l("id") : st.id());
            a.put("users", old == null ? new ArrayList<>() : old.list("users"));
            a.put("user_count", (long) a.list("users").size());
            st.entities.put(a.l("id"), a);
            return okTop(M.of("group_activity", a));
        });
        routes.put("/group/activity/attend", r -> {
            M a = st.entities.get(r.l("activity_id"));
            if (a == null || a.s("type").equals("vote")) return err(404, "活动不存在");
            if (a.l("end_time") != 0 && a.l("end_time") < Store.now()) return err(2, "活动已结束");
            List<Object> items = items(r.s("R"));
            String e = checkPoster(r.uid(), a.s("group"), items);
            if (e != null) return err(2, e);
            M entry = post(r.uid(), a.s("group"), items, M.of("activity_id", a.l("id"), "R", r.s("R")));
            if (!Store.contains(uidsOf(a.list("users")), r.uid())) a.list("users").add(st.user(r.uid()));
            a.put("user_count", (long) a.list("users").size());
            return ok(M.of("lego", st.lego(entry, r.uid())));
        });
        routes.put("/group/activity/lego/del", r -> {
            M l = lego(r);
            if (l == null || l.l("activity_id") != r.l("activity_id")) return noLego();
            if (l.l("uid") != r.uid()) return err(403, "没有权限");
            st.legos.remove(l.l("id"));
            return ok();
        });
        routes.put("/group/vote/post", r -> {
            if (st.userRaw(r.uid()) == null) return err(1, "请先登录");
            List<Object> opts = new ArrayList<>();
            for (Object o : r.list("options")) {
                String text = o instanceof M ? ((M) o).s("text") : o.toString();
                if (!text.trim().isEmpty()) opts.add(M.of("id", (long) opts.size() + 1, "text", text, "count", 0L));
            }
            if (r.s("content").trim().isEmpty()) return err(2, "投票标题不能为空");
            if (opts.size() < 2) return err(2, "至少需要两个选项");
            M v = M.of("id", st.id(), "type", "vote", "uid", r.uid(), "group", r.s("group"), "content", r.s("content"),
                    "end_time", r.l("end_time"), "cover_img", r.s("cover_img"),
                    "is_single", !r.p.containsKey("is_single") || r.b("is_single"), "is_anonymous", r.b("is_anonymous"),
                    "options", opts, "users", new ArrayList<>(), "user_count", 0L);
            st.entities.put(v.l("id"), v);
            return okTop(M.of("vote", v));
        });
    }

    private static List<Object> uidsOf(List<Object> users) {
        List<Object> l = new ArrayList<>();
        for (Object u : users) l.add(((M) u).l("uid"));
        return l;
    }

    private List<M> sorted(Predicate<M> p, String key) {
        List<M> l = new ArrayList<>();
        for (M x : st.legos.values()) if (p.test(x)) l.add(x);
        l.sort((a, b) -> Long.compare(b.l(key), a.l(key)));
        return l;
    }

    private static long key(M view, String key) {
        return view.l(key);
    }

    /** One page of a feed list: cursor is a sort-key bound, order=asc pages forward. */
    private M page(Req r, Predicate<M> p, String sortKey) {
        boolean asc = "asc".equals(r.s("order"));
        String key = "rank".equals(r.s("sort")) ? "rank" : sortKey;
        long cursor = r.l("cursor"), limit = r.has("limit") ? r.l("limit") : 10;
        List<M> all = new ArrayList<>();
        for (M x : st.legos.values()) if (p.test(x)) all.add(st.lego(x, r.uid()));
        all.sort((a, b) -> asc ? Long.compare(key(a, key), key(b, key)) : Long.compare(key(b, key), key(a, key)));
        List<Object> list = new ArrayList<>();
        int skip = r.has("page") ? (int) (r.l("page") * limit) : 0, seen = 0;
        boolean more = false;
        for (M v : all) {
            long k = key(v, key);
            if (cursor > 0 && (asc ? k < cursor : k > cursor)) continue;
            if (seen++ < skip) continue;
            if (list.size() >= limit) { more = true; break; }
            list.add(v);
        }
        long next = list.isEmpty() ? cursor : key((M) list.get(list.size() - 1), key) + (asc ? 1 : -1);
        return ok(M.of("list", list, "total", (long) all.size(), "cursor", next, "has_more", more));
    }

    private static boolean passed(M x) {
        return !"pending".equals(x.s("state"));
    }

    private void feeds(Map<String, BackendServer.Handler> routes) {
        routes.put("/group/lego/list", r -> {
            String gid = r.s("group"), f = r.s("filter");
            M g = st.groups.get(gid);
            if (g == null) return err(404, "圈子不存在");
            long host = g.l("host") != 0 ? g.l("host") : g.l("founder");
            Predicate<M> in = x -> x.s("group").equals(gid);
            switch (f) {
                case "selected": return page(r, in.and(x -> passed(x) && x.l("selected_at") != 0), "selected_at");
                case "pending": return page(r, in.and(x -> !passed(x)), "timestamp");
                case "host": return page(r, in.and(x -> passed(x) && x.l("uid") == host), "timestamp");
                default: return page(r, in.and(PostApi::passed), "timestamp");
            }
        });
        routes.put("/group/lego/list/by/user", r -> {
            long target = r.has("target_uid") ? r.l("target_uid") : r.uid();
            return page(r, x -> x.l("uid") == target && (passed(x) || target == r.uid()), "timestamp");
        });
        routes.put("/group/lego/list/by/liked", r -> page(r, x -> Store.contains(x.list("_likes"), r.uid()), "timestamp"));
        routes.put("/group/lego/list/by/favorite", r -> page(r, x -> Store.contains(x.list("_favs"), r.uid()), "timestamp"));
        routes.put("/group/lego/list/by/commented", r -> page(r, x -> {
            for (Object c : x.list("comments")) if (((M) c).l("uid") == r.uid()) return true;
            return false;
        }, "timestamp"));
        routes.put("/group/lego/search", r -> {
            String k = r.s("keywords").trim();
            return page(r, x -> passed(x) && !k.isEmpty() && Json.write(x.get("items")).contains(k)
                    && (!r.has("group") || x.s("group").equals(r.s("group"))), "timestamp");
        });
        routes.put("/group/lego/album", r -> page(r, x -> passed(x) && x.s("group").equals(r.s("group"))
                && x.s("type").contains("image"), "timestamp"));
    }
}
