/*
 * Stand-in for the fleet-tracking server that the app talks to (the string resources ip, web_ip,
 * api_ip and Retro's base URLs). The real server commands GPS devices and is not rebuilt here:
 * this is a plain HTTP server on 127.0.0.1:8765 (JDK com.sun.net.httpserver + Gson) that answers
 * each path the app calls from one in-memory data set, in the shape the app's own parsers read.
 *
 * Data: standin/server/seed.json (account, token, vehicles, addresses, documents ...) merged by
 * top-level key with standin/server/seed-tracking.json, seed-owner-tools.json, seed-store.json and
 * seed-settings.json (and any other seed-*.json beside it when the folder is on the file system).
 * Writes change `data` in memory.
 * Routes: AccountRoutes, DashboardRoutes, TrackingRoutes, TripRoutes, OwnerToolRoutes, StoreRoutes
 * and SettingsRoutes, one class per group of the app's screens, each registering exact paths.
 *
 * Handler results: String -> sent as-is; JsonElement -> its JSON text; byte[] -> raw bytes (an
 * uploaded image, typed by its first bytes); any other Object -> Gson; null -> a status "error" reply.
 *
 * Shared vehicle rows, data.getAsJsonArray("vehicles"), each an object with:
 *   carId (int), vehicle (plate, e.g. "MH12AB1234"), name (driver name), type and vtype (same value:
 *   "car" | "bike" | "truck" | "bus"; the app also knows "tractor", "ambulance"), model, imei,
 *   mobile (the device's SIM number; newmap2 finds the vehicle by it), driverPhone,
 *   lat, lng (double, near Pune), speed (int km/h), ignition (int 1 on / 0 off), movement (int 1/0),
 *   bearing (int degrees), lastSeenAgo (int seconds: the last report was at now - lastSeenAgo;
 *   AccountRoutes.lastSeen(v) gives that epoch; a report older than 3600 s reads ignition off),
 *   status ("suspended": what the app computes from lic_exp), lic_exp and amc_exp (epoch seconds,
 *   in the past: the licence/AMC gates stay expired), amc_status ("expired"), sub_status
 *   ("cancelled"), concern ("no"/"yes": subscription message dismissed), mileage (String km/l),
 *   plan, battery (String volts), odometer (int km), fuel_level (int %), engine_temp (int C),
 *   immobilizer ("off"/"on"), parking ("off"/"on"), speed_limit (int km/h), installed and
 *   sim_exp (epoch seconds), fuel_type.
 *   A vehicle added through api/addvehicleusingcode has no lat/lng, lic_exp or amc_exp yet.
 * Account, data.getAsJsonObject("account"): acckey "ACC-ASHA-0001", name, email, phone, password,
 *   token "tok-asha-1", accountType "GPS", isPremium 0, premiumValidity (past), sub_status
 *   "cancelled", actStatus "Active", coins, isCoinsCredited, regtime, referralCode, image,
 *   isMobileVerified, isEmailVerified. Accounts registered through app/register are in
 *   data.newAccounts (each with its own token, vehicles, deviceTokens). AccountRoutes.accountFor(s, r)
 *   finds the caller's account by its token, else by its acckey/key/email field.
 * Other shared keys of seed.json: deviceTokens (the device tokens registered for the device limit;
 *   "fcm-test-device-1" is seeded), minAppVersion, settings, addresses, documents (by carId).
 * Session token for tests: "tok-asha-1" (account.token); sign-in hands out that same token.
 * OTP: otp() gives 6 digits (the sign-in and verification screens have six boxes).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class FleetServer {
    public static final int PORT = 8765;

    private static FleetServer running;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    public final JsonObject data;
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private int lastId = 100000;
    private HttpServer http;

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private FleetServer() {
        data = loadSeed();
        JsonObject account = data.has("account") ? data.getAsJsonObject("account") : null;
        if (account != null && account.has("token")) tokens.add(account.get("token").getAsString());
    }

    public static synchronized FleetServer start() {
        // Still the one listening: no other sandbox of this JVM has started its own since.
        if (running != null && System.getProperties().get("standin.server") == running.http) return running;
        FleetServer s = new FleetServer();
        AccountRoutes.register(s);
        DashboardRoutes.register(s);
        TrackingRoutes.register(s);
        TripRoutes.register(s);
        OwnerToolRoutes.register(s);
        StoreRoutes.register(s);
        SettingsRoutes.register(s);
        // Robolectric loads this class once per sandbox; a server an earlier sandbox of this JVM
        // started holds the port, so it is stopped first (the JDK's HttpServer class is shared).
        Object earlier = System.getProperties().get("standin.server");
        if (earlier instanceof HttpServer) ((HttpServer) earlier).stop(0);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        System.getProperties().put("standin.server", s.http);
        running = s;
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        FleetServer s = start();
        System.out.println("Stand-in fleet server on http://127.0.0.1:" + PORT + "/ (" + s.routes.size() + " paths)");
        Thread.currentThread().join();
    }

    public void route(String path, Handler h) {
        if (routes.put(Req.normalize(path), h) != null) {
            System.err.println("[fleet-server] path registered twice, the later one wins: " + Req.normalize(path));
        }
    }

    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject unauthorized() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", "Unauthorized token");
        return o;
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** A fresh 6-digit OTP: the sign-in and verification screens have six boxes. */
    public static String otp() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        String path = "";
        try {
            Req r = Req.read(ex);
            path = r.path;
            Handler h = routes.get(r.path);
            if (h == null) {
                code = 404;
                System.err.println("[fleet-server] unknown path: " + ex.getRequestMethod() + " /" + r.path);
                body = error("unknown path").toString();
            } else {
                Object out;
                synchronized (data) {
                    out = h.handle(r);
                }
                if (out instanceof byte[]) {
                    sendBytes(ex, (byte[]) out);
                    return;
                }
                if (out == null) body = error("no data").toString();
                else if (out instanceof String) body = (String) out;
                else if (out instanceof JsonElement) body = out.toString();
                else body = GSON.toJson(out);
            }
        } catch (Exception e) {
            code = 500;
            System.err.println("[fleet-server] error on /" + path + ": " + e);
            e.printStackTrace();
            body = error(String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A stored file (an uploaded image) goes out as it is, typed by its first bytes. */
    private static void sendBytes(HttpExchange ex, byte[] bytes) throws IOException {
        String type = "application/octet-stream";
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') type = "image/png";
        else if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) type = "image/jpeg";
        else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I') type = "image/gif";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }

    /** The seed files merged after seed.json, in this order. */
    private static final String[] SEEDS = {
            "seed-tracking.json", "seed-owner-tools.json", "seed-store.json", "seed-settings.json"};

    private static JsonObject loadSeed() {
        JsonObject all = new JsonObject();
        merge(all, "seed.json");
        for (String n : SEEDS) merge(all, n);
        URL base = FleetServer.class.getResource("seed.json");
        if (base != null && "file".equals(base.getProtocol())) {
            File[] files = new File(base.getPath().replace("%20", " ")).getParentFile().listFiles();
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File f : files) {
                    String n = f.getName();
                    if (n.startsWith("seed-") && n.endsWith(".json") && !java.util.Arrays.asList(SEEDS).contains(n)) merge(all, n);
                }
            }
        }
        return all;
    }

    private static void merge(JsonObject all, String name) {
        try (InputStream in = FleetServer.class.getResourceAsStream(name)) {
            if (in == null) return;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (all.has(e.getKey())) System.err.println("[fleet-server] " + name + " replaces key " + e.getKey());
                all.add(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed file " + name, e);
        }
    }
}
