// Stand-in for the app's API server, which can't be had here: in memory, answers computed from
// the requests and stubs/resources/stub/couriers.json.
// Serves /api/v3/... (users, purchases, devices, couriers, parcels, inbox, banners), the privacy
// policy page and the courier logos. Nothing is stored on disk; state is lost on stop().
package com.ixbetia.parceltrack.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String API = "/api/v3/";
    private static final String LOGO = "/img/couriers/mobile/";
    /** Push setting names, in the order the app's DevicePushSettings lists them. */
    private static final List<String> PUSH_NAMES = List.of("send_push", "send_sound", "send_badge",
            "send_status_delivered", "send_status_delivery", "send_status_exception",
            "send_status_transit", "send_inbox_newparcel");
    /** Needs premium: locked, and off by default, for everyone else. */
    private static final String PREMIUM_PUSH = "send_status_transit";

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<CourierData> couriers;
    // All state below is guarded by "this" (see route).
    private final Map<String, UserRec> users = new HashMap<>();
    private final Map<String, DeviceRec> devices = new HashMap<>();
    private final Map<String, ParcelRec> parcels = new LinkedHashMap<>();

    // ---- state records ----

    private static final class CourierData {
        String id, name, color;
        boolean preferred;
        List<String> regex;
        transient List<Pattern> patterns;

        boolean matches(String number) {
            return patterns.stream().anyMatch(p -> p.matcher(number).matches());
        }
    }

    private static final class UserRec {
        String id, username = "", email = "", password = "", country = "", language = "", added;
        String token = "";
        boolean premium;
        final List<JsonObject> purchases = new ArrayList<>();
        final List<JsonObject> inbox = new ArrayList<>();
    }

    private static final class DeviceRec {
        String id, userId, platform, added, lastSeen, token = "", appVersion = ""; // userId null: unlinked
        final Map<String, Integer> push = new LinkedHashMap<>();
    }

    private static final class ParcelRec {
        String id, userId, trackingNumber, courierId, content, sender, addedMethod;
        String status, statusMessage, statusTimestamp, created, updated;
        boolean deleted, archived;
        final List<JsonObject> events = new ArrayList<>(); // newest first
    }

    /** One parsed request. */
    private static final class Req {
        String method, body;
        String[] seg;                                   // path after /api/v3/, split on '/'
        Map<String, String> query;
        Map<String, String> fields;                     // body, parsed on first use

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String f(String name) {
            return has(name) ? fields.get(name).trim() : "";
        }

        boolean has(String name) {
            if (fields == null) fields = parseBody(body);
            return fields.containsKey(name);
        }
    }

    private record Reply(int status, String type, byte[] body) {}

    /** Ends a request with an error status and {"error": message}. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- life cycle ----

    private StubServer(int port) throws IOException {
        couriers = loadCouriers();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private static List<CourierData> loadCouriers() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/couriers.json")) {
            if (in == null) throw new IOException("resource /stub/couriers.json not found");
            List<CourierData> list = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<CourierData>>() {}.getType());
            for (CourierData c : list) {
                c.patterns = c.regex.stream().map(Pattern::compile).toList();
            }
            return List.copyOf(list);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            reply = route(ex.getRequestURI().getPath(), r);
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        if (reply.body().length == 0) {
            ex.sendResponseHeaders(reply.status(), -1);
        } else {
            ex.sendResponseHeaders(reply.status(), reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
        ex.close();
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    private static Reply ok() {
        return json(200, obj("status", "ok"));
    }

    /** A JSON object from name, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    /** application/x-www-form-urlencoded text (also used for query strings). */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(decode(key), decode(value));
        }
        return map;
    }

    /** URL-decoded text, or the text as it is when it holds a stray '%'. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * A JSON object or a form body (told apart by the text, whatever the Content-Type says) as flat
     * strings; an object value {name: ...} gives its name.
     */
    private static Map<String, String> parseBody(String body) {
        String text = body.trim();
        if (!text.startsWith("{")) return parseForm(text);
        Map<String, String> map = new HashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive()) {
                    map.put(e.getKey(), v.getAsString());
                } else if (v.isJsonObject() && v.getAsJsonObject().has("name")) {
                    map.put(e.getKey(), v.getAsJsonObject().get("name").getAsString());
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiError(400, "body is not a JSON object");
        }
        return map;
    }

    /** True when the request has this method and its path segments fit the pattern ("*" = any). */
    private static boolean on(Req r, String method, String... pattern) {
        if (!r.method.equals(method) || r.seg.length != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(r.seg[i])) return false;
        }
        return true;
    }

    private static String now() {
        return LocalDateTime.now().format(TIMESTAMP);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- routing ----

    private synchronized Reply route(String path, Req r) {
        if (path.equals("/privacypolicy.html") && r.method.equals("GET")) return privacyPolicy();
        if (path.startsWith(LOGO) && path.endsWith(".png") && r.method.equals("GET")) {
            return logo(path.substring(LOGO.length(), path.length() - 4));
        }
        if (!path.startsWith(API)) throw new ApiError(404, "no such page");
        r.seg = path.substring(API.length()).split("/");
        return switch (r.seg[0]) {
            case "users" -> users(r);
            case "purchases" -> purchases(r);
            case "devices" -> devices(r);
            case "couriers" -> couriers(r);
            case "parcels" -> parcels(r);
            case "inbox" -> inbox(r);
            case "banners" -> banners(r);
            default -> throw new ApiError(404, "no such endpoint");
        };
    }

    private UserRec user(String id) {
        UserRec u = users.get(id);
        if (u == null) throw new ApiError(404, "unknown user");
        return u;
    }

    /** The user named by the query's user_id. */
    private UserRec user(Req r) {
        return user(r.q("user_id"));
    }

    private static String require(Req r, String field) {
        String v = r.f(field);
        if (v.isEmpty()) throw new ApiError(400, field + " is required");
        return v;
    }

    // ---- users and purchases ----

    private Reply users(Req r) {
        if (on(r, "POST", "users")) {
            UserRec u = new UserRec();
            u.id = newId();
            u.language = r.f("language");
            u.country = r.f("country");
            u.added = now();
            users.put(u.id, u);
            return json(200, userJson(u));
        }
        if (on(r, "GET", "users", "me")) return json(200, userJson(user(r)));
        if (on(r, "POST", "users", "signup")) return signup(r);
        if (on(r, "POST", "users", "login")) {
            String email = r.f("email"), password = r.f("password");
            UserRec u = byEmail(email);
            if (email.isEmpty() || u == null || !u.password.equals(password)) {
                throw new ApiError(401, "wrong email or password");
            }
            // A new token is issued on every login, but no route in this stub reads it back: each
            // request names its user by the user_id query alone.
            u.token = newId();
            return json(200, obj("user_id", u.id, "token", u.token, "is_premium", u.premium ? 1 : 0));
        }
        if (on(r, "POST", "users", "reset_password")) {
            // The stub only checks that the email is registered; no message is sent and the stored
            // password stays as it was.
            if (byEmail(r.f("email")) == null) throw new ApiError(404, "unknown email");
            return ok();
        }
        if (on(r, "POST", "users", "me", "delete")) {
            UserRec u = user(r);
            users.remove(u.id);
            parcels.values().removeIf(p -> p.userId.equals(u.id));
            devices.values().stream().filter(d -> u.id.equals(d.userId)).forEach(d -> d.userId = null);
            return ok();
        }
        if (on(r, "POST", "users", "*", "premium_purchased")) {
            UserRec u = user(r.seg[1]);
            // Premium is granted on request, with no purchase checked. The guard means the welcome
            // message lands in the inbox only the first time, so repeated calls add nothing.
            if (!u.premium) {
                u.premium = true;
                u.inbox.add(welcomeMessage());
            }
            return json(200, userJson(u));
        }
        throw new ApiError(404, "no such endpoint");
    }

    private Reply signup(Req r) {
        String email = require(r, "email"), password = require(r, "password");
        String username = require(r, "username"), userId = r.f("user_id");
        UserRec owner = byEmail(email);
        UserRec u;
        if (userId.isEmpty()) {                         // the app leaves user_id out when it has none
            u = new UserRec();
            u.id = newId();
            u.added = now();
        } else {
            u = user(userId);
        }
        if (owner != null && owner != u) throw new ApiError(409, "email already registered");
        u.email = email;
        u.password = password;
        u.username = username;
        users.put(u.id, u);
        return json(200, userJson(u));
    }

    private UserRec byEmail(String email) {
        return users.values().stream().filter(u -> !email.isEmpty() && u.email.equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    private static JsonObject userJson(UserRec u) {
        int premium = u.premium ? 1 : 0;
        // The limit flags are only reported: no parcel route in this stub counts parcels against
        // them. firstname, lastname and is_five_parcels_total_limit are fixed values.
        return obj("user_id", u.id, "username", u.username, "email", u.email.isEmpty() ? null : u.email, "firstname", "",
                "lastname", "", "country", u.country, "language", u.language, "added_timestamp", u.added,
                "is_premium", premium, "is_three_parcels_limit", 1 - premium,
                "is_push_premium_required", 1 - premium, "is_five_parcels_total_limit", 0);
    }

    private static JsonObject welcomeMessage() {
        return obj("identifier", newId(), "source", "parceltrack", "sender", "ParcelTrack",
                "subject", "Welcome to your ParcelTrack inbox", "timestamp", now(), "status", "processed",
                "parcels", new JsonArray());
    }

    private Reply purchases(Req r) {
        if (on(r, "GET", "purchases")) return json(200, GSON.toJsonTree(user(r).purchases)); // the user's records
        if (!on(r, "POST", "purchases")) throw new ApiError(404, "no such endpoint");
        UserRec u = user(r);
        // Any product_id is recorded as given. Nothing here checks the purchase or turns on
        // premium; only premium_purchased does that.
        u.purchases.add(obj("product_id", require(r, "product_id"), "price", r.f("price"),
                "purchase_type", r.f("purchase_type"), "device_id", r.q("device_id"), "timestamp", now()));
        return ok();
    }

    // ---- devices ----

    private Reply devices(Req r) {
        if (on(r, "POST", "devices")) {
            UserRec u = user(r);
            DeviceRec d = new DeviceRec();
            d.id = newId();
            d.userId = u.id;
            d.platform = r.f("platform").isEmpty() ? "android" : r.f("platform");
            d.added = d.lastSeen = now();
            for (String name : PUSH_NAMES) {
                d.push.put(name, name.equals(PREMIUM_PUSH) && !u.premium ? 0 : 1);
            }
            devices.put(d.id, d);
            return json(200, deviceJson(d));
        }
        if (on(r, "GET", "devices")) {                  // the user's devices (the login counts them)
            UserRec u = user(r);
            JsonArray a = new JsonArray();
            devices.values().stream().filter(d -> u.id.equals(d.userId)).forEach(d -> a.add(deviceJson(d)));
            return json(200, a);
        }
        if (r.seg.length < 2) throw new ApiError(404, "no such endpoint");
        UserRec u = user(r);
        DeviceRec d = devices.get(r.seg[1]);
        if (d == null) throw new ApiError(404, "unknown device");
        d.lastSeen = now();
        if (on(r, "GET", "devices", "*")) return json(200, deviceJson(d));
        if (on(r, "PUT", "devices", "*", "deleted")) {
            d.userId = null;
            return ok();
        }
        if (on(r, "PUT", "devices", "*", "token")) {
            d.token = require(r, "devicetoken");
            return ok();
        }
        if (on(r, "PUT", "devices", "*", "user")) {
            d.userId = u.id;
            return ok();
        }
        if (on(r, "PUT", "devices", "*", "push_settings", "*", "*")) {
            String name = r.seg[3], value = r.seg[4];
            if (!PUSH_NAMES.contains(name)) throw new ApiError(400, "unknown push setting " + name);
            if (!value.equals("0") && !value.equals("1")) throw new ApiError(400, "value must be 0 or 1");
            if (locked(d, name)) throw new ApiError(403, name + " needs premium");
            d.push.put(name, Integer.parseInt(value));
            return json(200, deviceJson(d));
        }
        throw new ApiError(404, "no such endpoint");
    }

    private boolean locked(DeviceRec d, String setting) {
        UserRec owner = d.userId == null ? null : users.get(d.userId);
        return setting.equals(PREMIUM_PUSH) && (owner == null || !owner.premium);
    }

    private JsonObject deviceJson(DeviceRec d) {
        JsonObject settings = new JsonObject();
        for (String name : PUSH_NAMES) {
            settings.add(name, obj("value", d.push.get(name), "is_locked", locked(d, name)));
        }
        // app_version is always the empty string in this stub, since no route sets appVersion.
        return obj("identifier", d.id, "platform", d.platform, "added_timestamp", d.added,
                "last_seen", d.lastSeen, "token", d.token, "push_settings", settings, "app_version", d.appVersion);
    }

    // ---- couriers ----

    private Reply couriers(Req r) {
        if (on(r, "GET", "couriers")) {
            JsonArray a = new JsonArray();
            // Every courier in the full list goes out with an empty trackings array; only
            // couriers/async fills one in, with a single entry.
            couriers.forEach(c -> a.add(courierJson(c, new JsonArray())));
            return json(200, a);
        }
        if (on(r, "GET", "couriers", "regex")) {
            JsonArray a = new JsonArray();
            couriers.forEach(c -> a.add(obj("courier_id", c.id, "regex", GSON.toJsonTree(c.regex))));
            return json(200, a);
        }
        if (on(r, "GET", "couriers", "async")) {
            String number = r.q("q").trim();
            if (number.isEmpty()) throw new ApiError(400, "q is required");
            String upper = number.toUpperCase(Locale.ROOT);
            CourierData c = couriers.stream().filter(x -> x.matches(number) || x.matches(upper))
                    .findFirst().orElseThrow(() -> new ApiError(404, "no courier matches " + number));
            JsonArray trackings = new JsonArray();
            trackings.add(trackingJson(number, r.q("user_id")));
            return json(200, courierJson(c, trackings));
        }
        throw new ApiError(404, "no such endpoint");
    }

    private static JsonObject courierJson(CourierData c, JsonArray trackings) {
        return obj("id", c.id, "name", c.name, "preferred", c.preferred, "trackings", trackings);
    }

    private CourierData courierOrNull(String id) {
        return couriers.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    /** What is known about a number: the state of the asking user's own parcel with it, if any. */
    private JsonObject trackingJson(String number, String userId) {
        ParcelRec p = parcels.values().stream()
                .filter(x -> !x.deleted && x.userId.equals(userId) && x.trackingNumber.equalsIgnoreCase(number))
                .findFirst().orElse(null);
        if (p == null) {
            return obj("tracking_id", number, "status", "unknown", "status_message", "", "timestamp", "", "location", "");
        }
        // Every event's location is blank in this stub (see setStatus), so the location given here
        // is always an empty string.
        String city = p.events.get(0).getAsJsonObject("location").get("city").getAsString();
        return obj("tracking_id", number, "status", p.status, "status_message", p.statusMessage,
                "timestamp", p.statusTimestamp, "location", city);
    }

    // ---- parcels ----

    private Reply parcels(Req r) {
        UserRec u = user(r);
        if (on(r, "GET", "parcels")) {
            boolean archived = r.q("archived").equals("1");
            JsonArray a = new JsonArray();
            parcels.values().stream()
                    .filter(p -> p.userId.equals(u.id) && !p.deleted && p.archived == archived)
                    .forEach(p -> a.add(parcelJson(p)));
            return json(200, a);
        }
        if (on(r, "POST", "parcels")) {
            ParcelRec p = new ParcelRec();
            p.id = newId();
            p.userId = u.id;
            p.trackingNumber = require(r, "tracking_number");
            p.courierId = knownCourier(require(r, "courier"));
            p.content = r.f("content");
            p.sender = r.f("sender");
            p.addedMethod = r.f("added_method");
            p.created = now();
            // A new parcel starts at status data. The stub fetches no tracking updates, so the
            // status only moves on when the recipient marks the parcel delivered.
            setStatus(p, "data", "Shipment data received");
            parcels.put(p.id, p);
            return json(200, parcelJson(p));
        }
        if (r.seg.length < 2) throw new ApiError(404, "no such endpoint");
        ParcelRec p = parcels.get(r.seg[1]);
        if (p == null || p.deleted || !p.userId.equals(u.id)) throw new ApiError(404, "unknown parcel");
        if (on(r, "GET", "parcels", "*")) return json(200, parcelJson(p));
        if (on(r, "PUT", "parcels", "*")) {
            if (r.has("tracking_number")) p.trackingNumber = require(r, "tracking_number");
            if (!r.f("courier").isEmpty()) p.courierId = knownCourier(r.f("courier"));
            if (r.has("content")) p.content = r.f("content");
            if (r.has("sender")) p.sender = r.f("sender");
        } else if (on(r, "PUT", "parcels", "*", "deleted")) {
            p.deleted = true;
        } else if (on(r, "PUT", "parcels", "*", "archived")) {
            p.archived = true;
        } else if (on(r, "PUT", "parcels", "*", "delivered")) {
            if (!p.status.equals("delivered")) setStatus(p, "delivered", "Delivered (marked by the recipient)");
        } else {
            throw new ApiError(404, "no such endpoint");
        }
        p.updated = now();
        return json(200, parcelJson(p));
    }

    private String knownCourier(String id) {
        if (courierOrNull(id) == null) throw new ApiError(400, "unknown courier " + id);
        return id;
    }

    /** Sets the status and records it as the newest event. */
    private static void setStatus(ParcelRec p, String status, String message) {
        p.status = status;
        p.statusMessage = message;
        p.statusTimestamp = p.updated = now();
        // Events carry a blank location, because the stub has no source of tracking data.
        JsonObject location = obj("address", "", "city", "", "state", "", "zip", "", "country", "");
        p.events.add(0, obj("status", status, "status_message", message, "location", location,
                "status_timestamp", p.statusTimestamp));
    }

    private static JsonObject parcelJson(ParcelRec p) {
        JsonArray events = new JsonArray();
        p.events.forEach(events::add);
        // In this stub expected_date, expected_time, image_url, category and additional_info are
        // fixed empty strings, should_refresh, is_client_scrape and has_update are fixed false,
        // and recipient and child_parcel_ids are always empty.
        return obj("identifier", p.id, "tracking_number", p.trackingNumber, "courier_id", p.courierId,
                "user_id", p.userId, "content", p.content, "sender", obj("name", p.sender),
                "recipient", obj("name", ""), "status", p.status, "status_message", p.statusMessage,
                "status_timestamp", p.statusTimestamp, "expected_date", "", "expected_time", "",
                "created_timestamp", p.created, "updated_timestamp", p.updated, "image_url", "",
                "category", "", "events", events, "should_refresh", false, "is_client_scrape", false,
                "has_update", false, "last_update_id", p.events.size(), "last_update_timestamp", p.updated,
                "last_statusupdate_timestamp", p.statusTimestamp, "additional_info", "",
                "child_parcel_ids", new JsonArray());
    }

    // ---- inbox and banners ----

    private Reply inbox(Req r) {
        if (!on(r, "GET", "inbox")) throw new ApiError(404, "no such endpoint");
        JsonArray a = new JsonArray();
        user(r).inbox.forEach(a::add);
        return json(200, a);
    }

    /** Non-premium users are offered premium; premium users are asked for a rating. */
    private Reply banners(Req r) {
        if (!on(r, "GET", "banners")) throw new ApiError(404, "no such endpoint");
        UserRec u = user(r);
        // The screen only changes the banner's identifier; header, text and colour depend on
        // premium and the parcel count alone.
        String screen = r.q("screen").isEmpty() ? "parcels" : r.q("screen");
        long tracked = parcels.values().stream().filter(p -> p.userId.equals(u.id) && !p.deleted).count();
        if (u.premium) {
            return json(200, banner("rating-" + screen, "rating", "Enjoying ParcelTrack?",
                    "You have tracked " + tracked + " parcel" + (tracked == 1 ? "" : "s") + " with us. Rate the app?",
                    "#4CAF50", "rate", true, "https://play.google.com/store/apps/details?id=com.ixbetia.parceltrack"));
        }
        return json(200, banner("premium-" + screen, "premium", "Go Premium",
                "Track unlimited parcels (you have " + tracked + ") and get transit notifications.",
                "#3D95D2", "premium", false, ""));
    }

    private static JsonObject banner(String id, String type, String header, String text, String color,
                                     String action, boolean hideOnDisappear, String url) {
        return obj("identifier", id, "banner_type", type, "position", "top", "image_url", "",
                "header_text", header, "banner_text", text, "background_color_hex", color, "action", action,
                "hide_on_disappear", hideOnDisappear, "url", url);
    }

    // ---- pages and images ----

    private static Reply privacyPolicy() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head>"
                + "<body><h1>Privacy policy</h1><p>ParcelTrack stores the tracking numbers you add, the "
                + "couriers you choose and, if you sign up, your email address and user name. The data is "
                + "used only to track your parcels and is deleted when you delete your account.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid square in the courier's colour. */
    private Reply logo(String courierId) {
        CourierData c = courierOrNull(courierId);
        if (c == null) throw new ApiError(404, "unknown courier");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(c.color).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }
}
