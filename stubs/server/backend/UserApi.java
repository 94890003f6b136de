// Stand-in backend (not the real service): accounts, sign-in, profile, version check. Sign-in is a plain
// stand-in: it registers and signs in the accounts it stores and checks the captcha and password it is sent.
package backend;

import backend.BackendServer.Req;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class UserApi extends Api {
    /** The cipher of WaCrypto.aesEncode, agreed with the app side. */
    static final String AES_KEY = "talkmoment-aes16";
    /** The sign the app sends: WaCrypto.encryptByPublicKey of its constant, compared as sent. */
    static final String SIGN = Base64.getEncoder().encodeToString("MVcyYTNuNHQ1ZDZhN3Q4YQ".getBytes(StandardCharsets.UTF_8));
    private final Map<String, String> vcodes = new HashMap<>();

    UserApi(Store st) {
        super(st);
    }

    /** The JSON inside `data` (AES, Base64), or the plain parameters when there is no such field. */
    static M secret(Req r) {
        if (!r.has("data")) return r.p;
        String d = r.s("data");
        Object plain = Json.tryParse(d);
        if (plain instanceof M) return (M) plain;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            Object j = Json.tryParse(new String(c.doFinal(Base64.getMimeDecoder().decode(d)), StandardCharsets.UTF_8));
            return j instanceof M ? (M) j : null;
        } catch (Exception e) {
            return null;
        }
    }

    M byPhone(String phone) {
        for (M u : st.users.values()) if (!phone.isEmpty() && phone.equals(u.s("phone"))) return u;
        return null;
    }

    private M signedIn(M u) {
        u.put("last_login_at", Store.now());
        return ok(st.user(u.l("uid")).with("token", "tk" + u.l("uid")));
    }

    private boolean codeOk(String phone, String code) {
        String c = vcodes.get(phone);
        return c != null && c.equals(code);
    }

    private static boolean validPhone(String p) {
        return p.matches("1\\d{10}");
    }

    @Override
    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/user/init", r -> ok(st.newUser("").l("uid")));
        routes.put("/user/vcode/get", r -> {
            String phone = r.s("phone");
            if (!validPhone(phone)) return err(2, "手机号格式不正确");
            String code = st.seed.containsKey("vcode") ? st.seed.s("vcode") : "1234";
            vcodes.put(phone, code);
            return ok();
        });
        routes.put("/user/login/with/captcha", r -> {
            String phone = r.s("phone");
            if (!codeOk(phone, r.s("vcode"))) return err(2, "验证码错误");
            vcodes.remove(phone);
            M u = byPhone(phone);
            if (u == null) u = st.newUser("").with("phone", phone);
            return signedIn(u);
        });
        routes.put("/user/app/login/with/password", r -> {
            M s = secret(r);
            if (s == null || !SIGN.equals(r.s("sign"))) return err(1, "请求参数错误");
            M u = byPhone(s.s("phone"));
            if (u == null) return err(3, "账号不存在");
            if (!u.s("_password").equalsIgnoreCase(s.s("password"))) return err(4, "密码错误");
            return signedIn(u);
        });
        routes.put("/user/app/register", r -> {
            M s = secret(r);
            if (s == null || !SIGN.equals(r.s("sign"))) return err(1, "请求参数错误");
            String phone = s.s("phone");
            if (!validPhone(phone)) return err(2, "手机号格式不正确");
            if (byPhone(phone) != null) return err(5, "该手机号已注册");
            if (!codeOk(phone, s.s("captcha"))) return err(2, "验证码错误");
            if (s.s("password").isEmpty()) return err(2, "密码不能为空");
            vcodes.remove(phone);
            M u = st.userRaw(s.l("uid"));
            if (u == null || !u.s("phone").isEmpty()) u = st.newUser("");
            u.put("phone", phone);
            u.put("_password", s.s("password"));
            return signedIn(u);
        });
        BackendServer.Handler password = r -> {
            M s = secret(r);
            if (s == null || !SIGN.equals(r.s("sign"))) return err(1, "请求参数错误");
            M u = byPhone(s.s("phone"));
            if (u == null) u = st.userRaw(s.l("uid"));
            if (u == null || u.s("phone").isEmpty()) return err(3, "账号不存在");
            if (!codeOk(u.s("phone"), s.s("captcha"))) return err(2, "验证码错误");
            if (s.s("password").isEmpty()) return err(2, "密码不能为空");
            vcodes.remove(u.s("phone"));
            u.put("_password", s.s("password"));
            return ok();
        };
        routes.put("/user/app/modify/password", password);
        routes.put("/user/app/reset/password", password);
        routes.put("/user/third/party/login", r -> {
            String id = r.s("openid") + r.s("open_id") + r.s("unionid");
            if (id.isEmpty()) id = r.s("access_token") + r.s("token");
            if (id.isEmpty()) return err(1, "授权失败");
            String key = r.s("platform") + r.s("type") + ":" + id;
            for (M u : st.users.values()) if (key.equals(u.s("_third"))) return signedIn(u);
            M u = st.newUser(r.s("name") + r.s("nickname"));
            u.put("_third", key);
            if (r.has("avatar")) u.put("avatar", r.s("avatar"));
            return signedIn(u);
        });
        routes.put("/user/bind", r -> {
            M u = st.userRaw(r.uid());
            if (u == null) return err(1, "请先登录");
            M other = byPhone(r.s("phone"));
            if (other != null && other != u) return err(5, "该手机号已绑定其他账号");
            if (r.has("vcode") || r.has("captcha")) {
                if (!codeOk(r.s("phone"), r.has("vcode") ? r.s("vcode") : r.s("captcha"))) return err(2, "验证码错误");
            }
            if (r.has("phone")) u.put("phone", r.s("phone"));
            return ok(st.user(u.l("uid")));
        });
        BackendServer.Handler get = r -> {
            M u = st.user(r.uid());
            return u == null ? err(404, "用户不存在") : ok(u);
        };
        routes.put("/user/sync", get);
        routes.put("/user/get", get);
        routes.put("/user/app/get/user/by/uid", get);
        profile(routes, "/profile/user/name/post", "name", "name");
        profile(routes, "/profile/user/desc/post", "descr", "desc");
        profile(routes, "/profile/user/school/post", "school", "school");
        profile(routes, "/profile/user/taste/post", "taste", "taste");
        profile(routes, "/user/app/update/birthday", "birthday", "birthday");
        profile(routes, "/user/app/update/gender", "gender", "gender");
        routes.put("/profile/user/career/post", r -> {
            M u = st.userRaw(r.uid());
            if (u == null) return err(1, "请先登录");
            for (Object c : st.seed.list("careers")) {
                if (((M) c).l("id") == r.l("career_id")) {
                    u.put("career", c);
                    return ok();
                }
            }
            return err(2, "职业不存在");
        });
        routes.put("/profile/user/career/list", r -> ok(M.of("list", st.seed.list("careers"))));
        routes.put("/profile/user/device_info/post", r -> {
            M u = st.userRaw(r.uid());
            if (u != null) u.put("_device", r.s("device_info"));
            return ok();
        });
        routes.put("/profile/user/location/post", r -> {
            M u = st.userRaw(r.uid());
            if (u != null) u.put("_location", r.p.copy());
            return ok();
        });
        routes.put("/arena/room/private/user/block", r -> block(r, true));
        routes.put("/arena/room/private/user/unblock", r -> block(r, false));
        routes.put("/topic/user/follow/multi", r -> {
            M u = st.userRaw(r.uid());
            if (u == null) return err(1, "请先登录");
            if (r.b("reset")) u.list("topics").clear();
            for (Object t : r.list("topics")) if (!u.list("topics").contains(t)) u.list("topics").add(t);
            return ok();
        });
        routes.put("/versions/get/by/channel", r -> {
            M v = st.seed.m("versions").m(r.s("channel"));
            return ok(v.l("version_code") > r.l("version_code") ? v : null);
        });
        routes.put("/versions/put", r -> {
            st.seed.m("versions").put(r.s("channel"), M.of("version_code", r.l("version_code"), "des", r.s("des"),
                    "download_url", r.s("download_url")));
            return ok();
        });
        routes.put("/versions/get/banner/config", r -> ok(M.of("config", Json.write(st.seed.m("banner_config")))));
    }

    /** A profile field: the request key is stored under the user key; names need 2+ characters. */
    private void profile(Map<String, BackendServer.Handler> routes, String path, String in, String key) {
        routes.put(path, r -> {
            M u = st.userRaw(r.uid());
            if (u == null) return err(1, "请先登录");
            Object v = r.p.get(in);
            if (key.equals("name") && r.s(in).trim().length() < 2) return err(2, "昵称至少两个字");
            u.put(key, v);
            return ok();
        });
    }

    private M block(Req r, boolean on) {
        M u = st.userRaw(r.uid());
        if (u == null) return err(1, "请先登录");
        Store.toggle(u.list("blocked_users"), r.l("targetId"), on);
        return ok();
    }
}
