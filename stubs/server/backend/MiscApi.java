// Stand-in backend (not the real service): beans, badges, tasks, lottery, billing (always unpaid), danmu,
// talks, chat rooms, notifications, sharing helpers, uploads and statistics.
package backend;

import backend.BackendServer.Req;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class MiscApi extends Api {
    private final Random random = new Random();

    MiscApi(Store st) {
        super(st);
    }

    private M me(Req r) {
        return st.userRaw(r.uid());
    }

    private static M login() {
        return err(1, "请先登录");
    }

    @Override
    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/bean/user/balance/get", r -> me(r) == null ? login()
                : okTop(M.of("total_bean", me(r).l("total_bean"), "records", me(r).list("_records"))));
        routes.put("/badge/user/list", r -> {
            M u = me(r);
            if (u == null) return login();
            List<Object> out = new ArrayList<>();
            for (Object o : st.seed.list("badges")) {
                M b = ((M) o).copy();
                long at = 0;
                for (Object g : u.list("badges")) if (((M) g).l("id") == b.l("id")) at = ((M) g).l("granted_at");
                out.add(b.with("granted", at != 0).with("granted_at", at).with("percent", u.l("invite_percent")));
            }
            return ok(M.of("list", out));
        });
        routes.put("/badge/user/invite/progress", r -> me(r) == null ? login() : okTop(M.of("percent", me(r).l("invite_percent"))));
        tasks(routes);
        lottery(routes);
        billing(routes);
        danmu(routes);
        social(routes);
        BackendServer.Handler stats = r -> {
            st.seed.list("_stats").add(r.p.copy().with("path", r.path));
            return ok();
        };
        routes.put("/stats/list", r -> {
            List<Object> l = new ArrayList<>();
            for (Object o : st.seed.list("_stats")) if (!r.has("path") || ((M) o).s("path").equals(r.s("path"))) l.add(o);
            return ok(M.of("list", l));
        });
        for (String p : new String[]{"/stats/post/user/activate/time", "/stats/post/user/time/length",
                "/stats/user/session/share/post"}) {
            routes.put(p, stats);
        }
        BackendServer.Handler link = r -> ok(linkInfo(r.has("url") ? r.s("url") : r.s("text")));
        routes.put("/third/share", link);
        routes.put("/third/share/link/title/fetch", link);
        routes.put("/share/from/third/party/by/text", link);
        routes.put("/source/get/by/name", r -> ok(M.of("name", r.s("name"), "avatar", st.base + "/img/source_" + r.s("name").hashCode() + ".png")));
        routes.put("/file/upload", r -> {
            byte[] data = r.has("data") ? Base64.getMimeDecoder().decode(r.s("data")) : r.raw;
            if (data == null || data.length == 0) return err(2, "文件为空");
            String name = st.id() + (r.has("name") && r.s("name").contains(".") ? r.s("name").substring(r.s("name").lastIndexOf('.')) : ".png");
            st.files.put(name, data);
            return okTop(M.of("url", st.base + "/files/" + name));
        });
    }

    /** Title and description of a shared link: a post of this server, or else the link's host. */
    private M linkInfo(String text) {
        int h = text.indexOf("http");
        String url = h < 0 ? "http://" + text.trim() : text.substring(h).split("\\s")[0];
        String host;
        try {
            host = new URI(url).getHost();
        } catch (Exception e) {
            return M.of("url", url, "title", url, "desc", "", "images", new ArrayList<>(), "type", "web_url");
        }
        int i = url.indexOf("lego=");
        M l = i < 0 ? null : st.legos.get(M.num(url.substring(i + 5).split("&")[0]));
        String title = l == null ? (host == null ? url : host) : Json.write(((M) l.list("items").get(0)).get("data"));
        if (l != null && ((M) l.list("items").get(0)).m("data").has("text")) title = ((M) l.list("items").get(0)).m("data").s("text");
        List<Object> images = new ArrayList<>();
        images.add(M.of("src", st.base + "/img/link_" + Math.abs(url.hashCode()) + ".png"));
        return M.of("url", url, "title", title, "desc", host == null ? "" : host, "images", images, "type", "web_url");
    }

    // ---------------------------------------------------------------- tasks

    private boolean done(M u, M t) {
        long uid = u.l("uid");
        if (u.m("_tasks").m(t.s("id")).b("done")) return true;
        switch (t.s("action")) {
            case "signin": return true;
            case "post":
                for (M l : st.legos.values()) if (l.l("uid") == uid) return true;
                return false;
            case "comment":
                for (M l : st.legos.values()) for (Object c : l.list("comments")) if (((M) c).l("uid") == uid) return true;
                return false;
            case "join":
                for (M g : st.groups.values()) if (st.member(g, uid) != null && g.l("host") != uid) return true;
                return false;
            default: return false;
        }
    }

    private M task(M u, M t) {
        return t.copy().with("done", done(u, t)).with("claimed", u.m("_tasks").m(t.s("id")).b("claimed"));
    }

    private void tasks(Map<String, BackendServer.Handler> routes) {
        routes.put("/task/user/list", r -> {
            M u = me(r);
            if (u == null) return login();
            List<Object> common = new ArrayList<>(), fresh = new ArrayList<>();
            for (Object o : st.seed.list("tasks")) ("freshman".equals(((M) o).s("kind")) ? fresh : common).add(task(u, (M) o));
            return ok(M.of("common", common, "freshman", fresh, "total_bean", u.l("total_bean")));
        });
        routes.put("/task/user/complete", r -> {
            M u = me(r);
            if (u == null) return login();
            u.m("_tasks").m(r.s("task_id")).put("done", true);
            return ok();
        });
        routes.put("/task/user/claim", r -> {
            M u = me(r);
            if (u == null) return login();
            for (Object o : st.seed.list("tasks")) {
                M t = (M) o;
                if (!t.s("id").equals(r.s("task_id"))) continue;
                M s = u.m("_tasks").m(t.s("id"));
                if (s.b("claimed")) return err(3, "奖励已领取");
                if (!done(u, t)) return err(2, "任务未完成");
                s.put("claimed", true);
                return okTop(M.of("task", task(u, t), "beans", st.beans(u.l("uid"), t.l("bean"))));
            }
            return err(404, "任务不存在");
        });
    }

    // ---------------------------------------------------------------- lottery

    private List<Object> prizes(String category) {
        M all = st.seed.m("prizes");
        return all.containsKey(category) ? all.list(category) : all.isEmpty() ? new ArrayList<>() : all.list(all.keySet().iterator().next());
    }

    private long chance(M u) {
        if (!u.containsKey("chance")) u.put("chance", st.seed.l("lottery_chance"));
        return u.l("chance");
    }

    private void lottery(Map<String, BackendServer.Handler> routes) {
        routes.put("/lottery/prize/list", r -> me(r) == null ? login()
                : okTop(M.of("chance", chance(me(r)), "list", prizes(r.s("category")))));
        routes.put("/lottery/user/draw", r -> {
            M u = me(r);
            if (u == null) return login();
            if (chance(u) <= 0) return err(2, "今天的抽奖机会用完了");
            if (u.l("total_bean") < 100) return err(3, "聊豆不足");
            List<Object> list = prizes(r.s("type"));
            if (list.isEmpty()) return err(404, "奖盘不存在");
            M prize = (M) list.get(random.nextInt(list.size()));
            st.beans(u.l("uid"), -100);
            u.put("chance", chance(u) - 1);
            M shard = null;
            for (Object o : u.list("_shards")) if (((M) o).s("name").equals(prize.s("name"))) shard = (M) o;
            if (shard == null) {
                shard = prize.copy().with("uid", u.l("uid")).with("owned", 0L).with("chip_icon", prize.s("icon"));
                u.list("_shards").add(shard);
            }
            shard.put("owned", shard.l("owned") + 1);
            st.seed.list("winners").add(0, M.of("user", M.of("name", u.s("name"), "uid", u.l("uid")), "prize_info", prize.s("name")));
            return okTop(M.of("chance", u.l("chance"), "uid", u.l("uid"), "position", prize.l("order"),
                    "total_bean", u.l("total_bean"), "prize", prize));
        });
        routes.put("/lottery/user/shards", r -> me(r) == null ? new ArrayList<>() : me(r).list("_shards"));
        routes.put("/lottery/user/shard/discard", r -> {
            M u = me(r);
            if (u == null) return login();
            for (Object o : u.list("_shards")) {
                M s = (M) o;
                if (!s.s("name").equals(r.s("name"))) continue;
                s.put("owned", s.l("owned") - 1);
                if (s.l("owned") <= 0) u.list("_shards").remove(s);
                return ok();
            }
            return err(404, "碎片不存在");
        });
        routes.put("/lottery/winners", r -> st.seed.list("winners"));
    }

    // ---------------------------------------------------------------- billing: a stand-in that never takes money

    private void billing(Map<String, BackendServer.Handler> routes) {
        routes.put("/charge/product/list", r -> ok(M.of("list", st.seed.list("products"))));
        routes.put("/charge/user/balance/get", r -> me(r) == null ? login() : okTop(M.of("balance", me(r).l("phone_balance"))));
        routes.put("/charge/user/recharge", r -> {
            if (me(r) == null) return login();
            if (!r.s("phone").matches("1\\d{10}")) return err(2, "手机号格式不正确");
            if (!BackendServer.billingPaid) return err(9, "支付未完成");
            long cost = r.l("amount") * 1000;
            if (cost <= 0 || me(r).l("phone_balance") < cost) return err(2, "余额不足");
            me(r).put("phone_balance", me(r).l("phone_balance") - cost);
            return okTop(M.of("balance", me(r).l("phone_balance")));
        });
    }

    // ---------------------------------------------------------------- danmu

    private long free(M u) {
        if (!u.containsKey("free_danmu")) u.put("free_danmu", st.seed.l("free_danmu"));
        return u.l("free_danmu");
    }

    private long price(String menu, String style) {
        for (Object o : st.seed.m("danmu_styles").list(menu)) {
            M s = (M) o;
            if (s.s("style").equals(style)) return s.b("free") ? 0 : s.l("price");
        }
        return 0;
    }

    private void danmu(Map<String, BackendServer.Handler> routes) {
        routes.put("/group/danmu/free/oppt/get", r -> ok(M.of("count", me(r) == null ? 0L : free(me(r)))));
        routes.put("/group/danmu/style/menu", r -> ok(st.seed.m("danmu_styles")));
        routes.put("/group/danmu/list", r -> {
            M l = st.legos.get(r.l("lego_id"));
            return l == null ? err(404, "帖子不存在") : ok(M.of("list", st.lego(l, r.uid()).get("danmus")));
        });
        routes.put("/group/danmu/post", r -> {
            M u = me(r);
            if (u == null) return login();
            M l = st.legos.get(r.l("lego_id"));
            if (l == null) return err(404, "帖子不存在");
            String text = r.s("text").trim();
            if (text.isEmpty()) return err(2, "弹幕不能为空");
            if (text.length() > 16) return err(2, "弹幕最多16个字");
            long cost = price("foreground_menu", r.s("foreground_style")) + price("background_menu", r.s("background_style"));
            M beans;
            if (free(u) > 0) {
                u.put("free_danmu", free(u) - 1);
                beans = st.beans(u.l("uid"), 0);
            } else if (u.l("total_bean") < cost) {
                return err(1, "聊豆不足");
            } else {
                beans = st.beans(u.l("uid"), -cost);
            }
            M d = M.of("id", st.id(), "lego_id", l.l("id"), "uid", u.l("uid"), "text", text,
                    "foreground_style", r.s("foreground_style"), "background_style", r.s("background_style"),
                    "x", r.l("x"), "y", r.l("y"), "created_at", Store.now());
            l.list("danmus").add(d);
            return okTop(M.of("danmu", d.copy().with("user", st.user(u.l("uid"))), "beans", beans));
        });
        routes.put("/group/danmu/del", r -> {
            M u = me(r);
            if (u == null) return login();
            for (M l : st.legos.values()) {
                for (Object o : l.list("danmus")) {
                    M d = (M) o;
                    if (d.l("id") != r.l("id")) continue;
                    M beans = st.beans(u.l("uid"), 0);
                    if (d.l("uid") != u.l("uid")) {
                        if (u.l("total_bean") < 5) return err(1, "聊豆不足");
                        beans = st.beans(u.l("uid"), -5);
                    }
                    l.list("danmus").remove(d);
                    return okTop(M.of("beans", beans));
                }
            }
            return err(404, "弹幕不存在");
        });
    }

    // ---------------------------------------------------------------- talks, chat rooms, notifications, friends

    private void social(Map<String, BackendServer.Handler> routes) {
        routes.put("/talk/user/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : st.talks) if (((M) o).l("uid") == 0 || ((M) o).l("uid") == r.uid()) out.add(o);
            for (M g : st.groups.values()) {
                if (st.member(g, r.uid()) == null) continue;
                out.add(M.of("room_id", g.s("group"), "type", 5L, "name", g.s("name"), "avatar", g.s("avatar"),
                        "host", g.l("host"), "desc", g.s("desc"), "joined", true, "created_at", g.l("created_at"),
                        "last_update_time", st.member(g, r.uid()).l("created_at"), "unread", 0L));
            }
            return ok(M.of("list", out));
        });
        routes.put("/chat/message/post", r -> {
            if (me(r) == null) return login();
            if (r.s("content").trim().isEmpty()) return err(2, "消息不能为空");
            M g = st.groups.get(r.s("room_id"));
            if (g != null && st.member(g, r.uid()) == null) return err(2, "请先加入圈子");
            return ok(st.addLine(r.s("room_id"), r.uid(), r.s("content")));
        });
        routes.put("/notification/user/list", r -> {
            List<String> types = r.has("type") ? List.of(r.s("type").split(",")) : null;
            long cursor = r.l("cursor"), limit = r.has("limit") ? r.l("limit") : 20, unread = 0;
            List<Object> out = new ArrayList<>();
            for (Object o : st.notifications) {
                M n = (M) o;
                if (n.l("uid") != r.uid() || (types != null && !types.contains(n.s("type")))) continue;
                if (n.b("unread")) unread++;
                if ((cursor > 0 && n.l("created_at") >= cursor) || out.size() >= limit) continue;
                M v = n.copy().with("user", st.user(n.l("actor")));
                M l = st.legos.get(n.l("target_id"));
                if (l != null) v.put("lego", st.lego(l, r.uid()));
                out.add(v);
            }
            return ok(M.of("list", out, "unread", unread));
        });
        routes.put("/notification/user/read", r -> {
            List<String> types = r.has("type") ? List.of(r.s("type").split(",")) : null;
            for (Object o : st.notifications) {
                M n = (M) o;
                if (n.l("uid") == r.uid() && (types == null || types.contains(n.s("type")))) n.put("unread", false);
            }
            return ok();
        });
        routes.put("/user/friend/apply/accept", r -> {
            M u = me(r), t = st.userRaw(r.l("target_uid"));
            if (u == null) return login();
            if (t == null) return err(404, "用户不存在");
            Store.toggle(u.list("friends"), t.l("uid"), true);
            Store.toggle(t.list("friends"), u.l("uid"), true);
            for (Object o : st.notifications) {
                M n = (M) o;
                if (n.l("uid") == u.l("uid") && n.l("actor") == t.l("uid") && n.s("type").equals("user_friend_apply")) n.put("state", 1L);
            }
            st.notify(t.l("uid"), u.l("uid"), "user_friend_accept", null, u.s("name"));
            return ok();
        });
    }
}
