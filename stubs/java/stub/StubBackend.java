/*
 * Stand-in for the app's HTTP backend (the real one is not available), written from the app's
 * callers (ApiService, models). Answers are computed from the request and the in-memory state.
 * Binds 127.0.0.1, free port. Data: stubs/data/ (or -Dstub.data=dir): catalog.json, poster.png.
 */
package stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubBackend {
    static final String API = "/api/kinohubapp/", JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    static final Gson GSON = new Gson();

    // Settable by tests
    public volatile int latestVersionCode = 2;
    public volatile String latestVersionName = "1.1", releaseDate = "2025-01-15";
    public volatile String changelog = "Избранное на главном экране\nИсправления ошибок";
    public volatile boolean forceUpdate;

    // State for tests (synchronize on the stub when iterating)
    public final Map<Integer, JsonObject> catalog = new LinkedHashMap<>();
    /** device_id -> registration fields + "id", "last_seen", "notifications_enabled". */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** device_id -> movie_id -> {movie_id, favorite_id, added_at}, oldest first. */
    public final Map<String, LinkedHashMap<Integer, JsonObject>> favorites = new HashMap<>();
    /** device_id -> last firebase token (update-token or register). */
    public final Map<String, String> tokens = new HashMap<>();
    public volatile String lastToken;
    /** Every request as "METHOD /path?query", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final byte[] poster;
    private HttpServer server;
    private ExecutorService pool;
    private int deviceSeq = 1, favoriteSeq = 1;

    public StubBackend() throws IOException {
        Path data = Path.of(System.getProperty("stub.data", "stubs/data"));
        poster = Files.readAllBytes(data.resolve("poster.png"));
        for (JsonElement e : JsonParser.parseString(Files.readString(data.resolve("catalog.json"))).getAsJsonArray())
            catalog.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    /** Serves on 127.0.0.1, a free port; see url(). */
    public StubBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool = Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public synchronized Set<Integer> favoritesOf(String deviceId) { return new LinkedHashSet<>(favorites.getOrDefault(deviceId, new LinkedHashMap<>()).keySet()); }

    public synchronized Boolean notificationsEnabled(String deviceId) {
        JsonObject d = devices.get(deviceId);
        return d == null ? null : d.get("notifications_enabled").getAsBoolean();
    }

    /** Requests so far containing the text, e.g. "/check-update". */
    public int count(String part) {
        synchronized (requests) { return (int) requests.stream().filter(s -> s.contains(part)).count(); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (q == null ? "" : "?" + q));
            try {
                if (path.startsWith(API)) {
                    JsonElement b = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                    JsonObject out;
                    synchronized (this) { out = api(path.substring(API.length()), query(q), b.isJsonObject() ? b.getAsJsonObject() : new JsonObject()); }
                    send(ex, out == null ? 404 : 200, JSON, (out == null ? fail("unknown endpoint") : out).toString());
                } else if (path.matches("/posters/\\d+\\.png")) {
                    send(ex, 200, "image/png", poster);
                } else if (path.matches("/app/\\d+/?") && catalog.containsKey(Integer.parseInt(path.replaceAll("\\D", "")))) {
                    send(ex, 200, HTML, page(catalog.get(Integer.parseInt(path.replaceAll("\\D", "")))));
                } else if (path.equals("/apk/app-" + latestVersionName + ".apk")) {
                    send(ex, 200, "application/vnd.android.package-archive", "PK stand-in " + latestVersionName + " " + latestVersionCode);
                } else {
                    send(ex, 404, "text/plain", "not found: " + path);
                }
            } catch (RuntimeException e) {
                send(ex, 400, JSON, fail("bad request: " + e.getMessage()).toString());
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String ep, Map<String, String> p, JsonObject body) {
        switch (ep) {
            case "search": {
                String needle = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject m : catalog.values())
                    if ((str(m, "title") + "\n" + str(m, "title_en")).toLowerCase(Locale.ROOT).contains(needle)) hits.add(m);
                return paged(hits, p);
            }
            case "favorites": {
                List<JsonObject> list = new ArrayList<>();
                for (Integer id : favs(need(p, "device_id")).keySet()) list.add(0, catalog.get(id)); // newest first
                return paged(list, p);
            }
            case "favorites/add": {
                LinkedHashMap<Integer, JsonObject> f = favs(need(p, "device_id"));
                int id = Integer.parseInt(need(p, "movie_id"));
                if (!catalog.containsKey(id)) return fail("Фильм " + id + " не найден");
                if (f.containsKey(id)) return favAnswer(false, "Уже в избранном", f.get(id));
                f.put(id, obj("movie_id", id, "favorite_id", favoriteSeq++, "added_at", now()));
                return favAnswer(true, "Добавлено в избранное", f.get(id));
            }
            case "favorites/remove": {
                int id = Integer.parseInt(need(p, "movie_id"));
                JsonObject rec = favs(need(p, "device_id")).remove(id);
                return rec == null ? fail("Фильма " + id + " нет в избранном") : favAnswer(true, "Удалено из избранного", rec);
            }
            case "favorites/check": {
                String id = need(p, "movie_id");
                return obj("success", true, "data", obj("is_favorite", favs(need(p, "device_id")).containsKey(Integer.parseInt(id)), "movie_id", id));
            }
            case "device/register": {
                String id = str(body, "device_id").isEmpty() ? UUID.randomUUID().toString() : str(body, "device_id");
                JsonObject d = devices.get(id);
                boolean isNew = d == null;
                if (isNew) devices.put(id, d = obj("id", deviceSeq++, "notifications_enabled", true));
                for (String k : body.keySet()) d.add(k, body.get(k));
                d.addProperty("device_id", id);
                d.addProperty("last_seen", now());
                if (!str(body, "firebase_token").isEmpty()) tokens.put(id, lastToken = str(body, "firebase_token"));
                return deviceAnswer(d, isNew, isNew ? "Устройство зарегистрировано" : "Устройство обновлено");
            }
            case "device/update-token": {
                String id = str(body, "device_id"), tok = str(body, "firebase_token");
                if (id.isEmpty() || tok.isEmpty()) return fail("missing device_id/firebase_token");
                tokens.put(id, lastToken = tok);
                if (devices.containsKey(id)) devices.get(id).addProperty("firebase_token", tok);
                return obj("success", true, "message", "Токен обновлён", "data", obj("device_id", id, "firebase_token", tok, "updated_at", now()));
            }
            case "device/toggle-notifications": {
                JsonObject d = devices.get(need(p, "device_id"));
                if (d == null) return fail("Устройство не зарегистрировано");
                boolean on = !"0".equals(need(p, "enabled"));
                d.addProperty("notifications_enabled", on);
                return deviceAnswer(d, false, on ? "Уведомления включены" : "Уведомления выключены");
            }
            case "check-update": {
                boolean avail = Integer.parseInt(need(p, "version_code")) < latestVersionCode;
                JsonObject o = obj("success", true, "update_available", avail, "force_update", avail && forceUpdate,
                        "message", avail ? "Доступна версия " + latestVersionName : "Установлена последняя версия");
                if (avail) o.add("update", obj("version_code", latestVersionCode, "version_name", latestVersionName, "changelog", changelog,
                        "apk_url", url() + "/apk/app-" + latestVersionName + ".apk", "release_date", releaseDate));
                return o;
            }
            default: return null;
        }
    }

    private JsonObject paged(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int limit = Math.max(1, Integer.parseInt(p.getOrDefault("limit", "20")));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        JsonArray res = new JsonArray();
        for (JsonObject m : all.subList(from, to)) {
            JsonObject c = m.deepCopy();
            c.addProperty("poster", url() + "/posters/" + m.get("id") + ".png");
            res.add(c);
        }
        return obj("success", true, "data", obj("results", res, "has_next", to < all.size()));
    }

    private LinkedHashMap<Integer, JsonObject> favs(String id) { return favorites.computeIfAbsent(id, k -> new LinkedHashMap<>()); }

    private static JsonObject favAnswer(boolean ok, String msg, JsonObject rec) {
        return obj("success", ok, "message", msg, "data", rec.deepCopy());
    }

    private static JsonObject deviceAnswer(JsonObject d, boolean isNew, String msg) {
        return obj("success", true, "message", msg, "data",
                obj("device_id", d.get("device_id"), "id", d.get("id"), "last_seen", d.get("last_seen"), "is_new", isNew));
    }

    private String page(JsonObject m) {
        String t = esc(str(m, "title"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>"
                + esc(str(m, "title_en")) + ", " + m.get("year") + ", КП " + esc(str(m, "rating_kp")) + "</p><img src=\"" + url() + "/posters/" + m.get("id") + ".png\"></body></html>";
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject fail(String msg) { return obj("success", false, "message", msg); }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + k);
        return v;
    }

    static String now() { return String.format("%tF %<tT", LocalDateTime.now()); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

}
