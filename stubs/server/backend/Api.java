// Stand-in backend (not the real service): answer shapes shared by the endpoint groups.
package backend;

import java.util.Map;

abstract class Api {
    final Store st;

    Api(Store st) {
        this.st = st;
    }

    abstract void register(Map<String, BackendServer.Handler> routes);

    /** Success: err_no/err_code 0, an empty error, and the result. */
    static M ok(Object result) {
        return M.of("err_no", 0L, "err_code", 0L, "err_msg", "", "error", M.of("err_code", 0L, "err_msg", ""),
                "result", result);
    }

    static M ok() {
        return ok(M.of("err_code", 0L, "err_msg", "", "error", M.of("err_code", 0L, "err_msg", "")));
    }

    /** Success whose result fields are also given at the top level. */
    static M okTop(M result) {
        M a = ok(result);
        for (Map.Entry<String, Object> e : result.entrySet()) a.putIfAbsent(e.getKey(), e.getValue());
        return a;
    }

    static M err(long code, String msg) {
        M e = M.of("err_code", code, "err_msg", msg);
        return M.of("err_no", code, "err_code", code, "err_msg", msg, "error", e,
                "result", M.of("err_code", code, "err_msg", msg, "error", e));
    }
}
