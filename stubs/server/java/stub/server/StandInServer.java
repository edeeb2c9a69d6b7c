/* Part of the app's backend stand-in (stubs/server): the HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver).
 * POST /api/{method} runs the registered method on the JSON body under the Store's lock; POST / takes Qiniu form
 * uploads; GET /files/{key} and GET /apk/{name}.apk serve files; GET /sns/... stands in for WeChat's sign-in API.
 * Tests start it on a free port with start(0). */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    final Store store;

    private StandInServer(HttpServer http) {
        this.http = http;
        this.store = new Store(baseUrl());
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the state loaded from /server-data.json. */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer s;
            try {
                s = new StandInServer(http);
            } catch (RuntimeException e) {
                http.stop(0);
                throw e;
            }
            http.createContext("/api/", s::api);
            http.createContext("/sns/", ex -> s.guard(ex, () -> WeChatSignIn.handle(ex)));
            http.createContext("/", ex -> s.guard(ex, () -> Uploads.handle(s, ex)));
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** Test hook: forgets every issued token, so the next call with one answers HTTP 900. */
    public void expireSessions() { synchronized (store) { store.sessions.clear(); } }

    /** Test hook: the last SMS code sent to this mobile, or null. */
    public String lastSmsCode(String mobile) { synchronized (store) { return store.lastSms.get(mobile); } }

    /** Test hook: the feedback or report this user sent last (the app's JSON plus fbId, userId, time), or null. */
    public String lastFeedback(long userId) {
        synchronized (store) {
            for (int i = store.feedbacks.size() - 1; i >= 0; i--)
                if (store.feedbacks.get(i).get("userId").getAsLong() == userId) return store.feedbacks.get(i).toString();
            return null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    interface Body { void run() throws IOException; }

    void guard(HttpExchange ex, Body body) {
        try {
            body.run();
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "application/json", json(Store.map("rtnCode", 0, "rtnMsg", "服务器内部错误"))); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) {
        guard(ex, () -> {
            String method = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+", "/").replaceAll("^/|/$", "");
            Api.Handler h = Api.METHODS.get(method);
            if (h == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "application/json", json(Store.map("rtnCode", 0, "rtnMsg", "接口不存在：" + method)));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject q;
            try {
                q = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "application/json", json(Store.map("rtnCode", 0, "rtnMsg", "请求格式错误")));
                return;
            }
            int status = 200;
            Map<String, Object> answer;
            synchronized (store) {
                Long uid = store.sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                Store.User me = uid == null ? null : store.user(uid);
                if (me == null && !Api.OPEN.contains(method)) {
                    status = 900;
                    answer = Store.map("rtnCode", 0, "rtnMsg", "登录已失效，请重新登录");
                } else {
                    try {
                        Map<String, Object> payload = h.handle(new Api.Call(store, q, me));
                        answer = Store.map("rtnCode", 1, "rtnMsg", "成功");
                        if (payload != null) answer.putAll(payload);
                    } catch (Api.Fail f) {
                        answer = Store.map("rtnCode", 0, "rtnMsg", f.getMessage());
                    }
                }
            }
            System.out.println("[api] " + method + " " + (text.length() > 200 ? text.substring(0, 200) + "..." : text) + " -> " + status + " " + answer.get("rtnCode") + " " + answer.get("rtnMsg"));
            send(ex, status, "application/json", json(answer));
        });
    }

    static byte[] json(Object o) { return GSON.toJson(o).getBytes(StandardCharsets.UTF_8); }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/json") ? "application/json; charset=UTF-8" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
