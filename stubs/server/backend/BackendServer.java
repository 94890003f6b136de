// Stand-in backend (not the real service): a small in-memory replacement for the app's servers, on 127.0.0.1.
// It routes by path only (any host), reads query, form and JSON parameters, keeps its state in a Store seeded
// from /backend/seed.json and answers each read from that state (README.md, "Stand-ins").
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BackendServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The billing stand-in answers unpaid; only test code may set this to true. */
    public static volatile boolean billingPaid;

    private final HttpServer http;
    private final String url;
    volatile Store store;
    private volatile Map<String, Handler> routes;

    private BackendServer(HttpServer http) throws IOException {
        this.http = http;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        reset();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** Back to the seed data; tests call it (GET /test/reset) so that each starts from the same state. */
    public synchronized void reset() throws IOException {
        Store fresh = new Store(url);
        Map<String, Handler> r = new HashMap<>();
        new GroupApi(fresh).register(r);
        new PostApi(fresh).register(r);
        new UserApi(fresh).register(r);
        new MiscApi(fresh).register(r);
        store = fresh;
        routes = r;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/img/") || (!path.startsWith("/files/") && !routes.containsKey(path) && path.matches(".*\\.(png|jpg|jpeg|gif)"))) {
                send(ex, 200, "image/png", png(path, new Req(path, ex.getRequestURI().getRawQuery(), "")));
                return;
            }
            if (path.startsWith("/media/")) {
                send(ex, 200, "video/mp4", new byte[0]);
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (store) {
                    f = store.files.get(path.substring(7));
                }
                send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : f);
                return;
            }
            if (path.equals("/test/reset")) {
                reset();
                send(ex, 200, "application/json; charset=utf-8", "{\"err_no\":0}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(path, ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
            r.raw = body;
            Handler h = routes.get(path);
            Object answer;
            if (h == null) {
                answer = Api.err(404, "unknown path " + path);
            } else {
                synchronized (store) {
                    answer = h.handle(r);
                }
            }
            send(ex, h == null ? 404 : 200, "application/json; charset=utf-8",
                    Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.write(Api.err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** A solid PNG, its colour taken from the name; size from w/h (default 64). */
    static byte[] png(String name, Req r) throws IOException {
        int w = (int) Math.max(1, Math.min(1024, r.has("w") ? r.l("w") : 64));
        int h = (int) Math.max(1, Math.min(1024, r.has("h") ? r.l("h") : w));
        int hash = name.hashCode();
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (w * 3 + 1) + 1 + x * 3;
                raw[o] = (byte) (0x40 | (hash >> 16));
                raw[o + 1] = (byte) (0x40 | (hash >> 8));
                raw[o + 2] = (byte) (0x40 | hash);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        long v = c.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    /** One request: query, form and JSON-body parameters merged into one map. */
    static final class Req {
        final String path;
        final String body;
        final M p = new M();
        byte[] raw;

        Req(String path, String query, String body) {
            this.path = path;
            this.body = body;
            form(query);
            Object j = Json.tryParse(body);
            if (j instanceof M) p.putAll((M) j);
            else if (j == null && body.contains("=")) form(body);
        }

        private void form(String q) {
            if (q == null) return;
            for (String kv : q.split("&")) {
                int e = kv.indexOf('=');
                if (e <= 0) continue;
                p.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        boolean has(String k) {
            return p.containsKey(k) && !p.s(k).isEmpty();
        }

        String s(String k) {
            return p.s(k);
        }

        long l(String k) {
            return p.l(k);
        }

        boolean b(String k) {
            return p.b(k);
        }

        /** The caller: uid, or 0 for a guest. */
        long uid() {
            return l("uid");
        }

        /** A list parameter: a JSON array, a JSON-array string, or a comma-separated string. */
        @SuppressWarnings("unchecked")
        List<Object> list(String k) {
            Object v = p.get(k);
            if (v instanceof List) return (List<Object>) v;
            Object j = v instanceof String ? Json.tryParse((String) v) : null;
            if (j instanceof List) return (List<Object>) j;
            List<Object> l = new java.util.ArrayList<>();
            if (v != null && !v.toString().isEmpty()) for (String s : v.toString().split(",")) l.add(s.trim());
            return l;
        }
    }
}
