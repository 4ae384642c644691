package com.symerio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own backend, which can't be had here: an HTTP server on 127.0.0.1 that
 * checks request signatures, routes each request to StubApi and writes the wire contract
 * (2xx with the bean as body, or 4xx/5xx with {"code","message"}).
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.ofHours(8));

    private final HttpServer http;
    private final StubState state;
    private final StubApi api;
    /** Requests served so far, by "METHOD /path" (for tests that count calls). */
    public final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    static class Err extends RuntimeException {
        final int status; final String code;
        Err(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    static class Raw {
        final String type; final byte[] body;
        Raw(String type, byte[] body) { this.type = type; this.body = body; }
    }

    static class Req {
        String method, path, contentType;
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        StubState.User user;

        StubState.User need() {
            if (user == null) throw new Err(401, "40101", "login required");
            return user;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            String v = e != null && !e.isJsonNull() ? e.getAsString() : q.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try { return Integer.parseInt(str(key).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    private StubServer(int port) throws Exception {
        String base = "http://127.0.0.1:" + port;
        state = StubState.load(base, System.currentTimeMillis());
        for (StubState.User u : state.users) if (u.accessKey == null) StubApi.keys(u);
        api = new StubApi(state, base);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return state.outbox.get(phone);
    }

    public synchronized boolean payRecharge(String outTradeNo) {
        return api.pay(outTradeNo);
    }

    public StubState state() {
        return state;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = read(ex);
            hits.merge(r.method + " " + r.path, 1, Integer::sum);
            synchronized (this) {
                sign(r);
                out = api.handle(r);
            }
        } catch (Err e) {
            status = e.status;
            out = map("code", e.code, "message", e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = map("code", "50001", "message", String.valueOf(e));
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        r.raw = ex.getRequestBody().readAllBytes();
        if (!r.contentType.startsWith("multipart/")) {
            try {
                JsonElement e = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                throw new Err(400, "40001", "body is not JSON");
            }
        }
        return r;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void sign(Req r) {
        String sign = r.q.get("sign");
        if (sign == null) return;
        String key = r.q.getOrDefault("accessKey", "");
        String secret = "";
        if (!key.isEmpty()) {
            r.user = state.userByKey(key);
            if (r.user == null) throw new Err(401, "40101", "unknown accessKey");
            secret = r.user.secretKey;
        }
        if (!md5(key + r.q.getOrDefault("timestamp", "") + r.path + secret).equalsIgnoreCase(sign)) {
            r.user = null;
            throw new Err(401, "40101", "bad sign");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, int from) {
        from = Math.max(0, Math.min(from, all.size()));
        return all.subList(from, Math.min(all.size(), from + 10));
    }
}
