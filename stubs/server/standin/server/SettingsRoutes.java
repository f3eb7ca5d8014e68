/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's settings and the screens
 * it opens (order history, over-speed settings, referrals, licences and AMC, subscription block,
 * fuel prices, documents), answered from FleetServer.data.
 * Seed: seed-settings.json (purchases, referrals, fuelPrices). Licences, AMC and subscriptions are
 * read from the shared vehicles as they are (expired / not active); nothing here extends them.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static standin.server.StoreRoutes.account;
import static standin.server.StoreRoutes.authed;
import static standin.server.StoreRoutes.error;
import static standin.server.StoreRoutes.findBy;
import static standin.server.StoreRoutes.list;
import static standin.server.StoreRoutes.mine;
import static standin.server.StoreRoutes.newOrder;
import static standin.server.StoreRoutes.now;
import static standin.server.StoreRoutes.product;
import static standin.server.StoreRoutes.success;
import static standin.server.StoreRoutes.vehicle;

final class SettingsRoutes {
    private SettingsRoutes() {
    }

    private static final String FUEL_HOST = "https://fuel.example/";

    static void register(FleetServer s) {
        // Subscription block: the annual renewal plan and the price last paid for this vehicle
        // (top-level keys), and an unpaid order kept for the switch.
        s.route("switchToAnnualPlan", r -> {
            String carId = r.get("carId");
            if (carId == null || vehicle(s, carId) == null) return error("Unknown vehicle");
            JsonObject plan = product(s, "renewals", 12);
            if (plan == null) return error("No plan");
            JsonObject order = newOrder(s, r, "switchToAnnualPlan", "order_");
            JsonObject o = FleetServer.ok("Annual plan");
            o.addProperty("lastPurchasedPrice", lastRenewalPrice(s, carId));
            o.add("annualPlan", plan);
            o.addProperty("id", order.get("id").getAsString());
            return o;
        });

        // Order history, newest first; a booking gets its delivery address afterwards.
        s.route("newpurchasehistory2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonArray all = mine(s, account(s, r), list(s, "purchases"));
            JsonArray out = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) out.add(all.get(i));
            return success(s, r, out);
        });
        s.route("app/addAddressToPurchase", r -> {
            JsonObject p = findBy(list(s, "purchases"), "payId", r.get("payId"));
            if (p == null) return error("Purchase not found");
            p.addProperty("address_name", nz(r.get("address_name")));
            p.addProperty("address_phone", nz(r.get("address_phone")));
            p.addProperty("address_pin", nz(r.get("address_pin")));
            p.addProperty("address", nz(r.get("address")));
            return FleetServer.ok("Address added");
        });

        // Over-speed settings per vehicle: limit and alert switch, kept on the vehicle rows.
        s.route("getoverspeedvehicles2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonElement e : AccountRoutes.fleet(s, account(s, r))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("carId", v.get("carId").getAsString());
                o.addProperty("vehicle", str(v, "vehicle"));
                o.addProperty("name", str(v, "name"));
                o.addProperty("vtype", v.has("vtype") ? str(v, "vtype") : str(v, "type"));
                o.addProperty("speedLimit", v.has("speed_limit") ? v.get("speed_limit").getAsString() : "");
                o.addProperty("speedNotif", v.has("speed_alert") ? v.get("speed_alert").getAsString() : "1");
                out.add(o);
            }
            return success(s, r, out);
        });
        s.route("setspeedlimit2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            String limit = r.get("limit");
            if (v == null) return error("Unknown vehicle");
            if (limit == null || !limit.matches("\\d+") || Integer.parseInt(limit) < 20) return error("Speed limit must be 20 km/h or more");
            v.addProperty("speed_limit", Integer.parseInt(limit));
            return FleetServer.ok("Speed limit set to " + limit + " km/h");
        });
        s.route("setspeedalert2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            String state = r.get("state");
            if (v == null) return error("Unknown vehicle");
            if (!"1".equals(state) && !"0".equals(state)) return error("Bad state");
            v.addProperty("speed_alert", state);
            return FleetServer.ok("1".equals(state) ? "Over-speed alert on" : "Over-speed alert off");
        });

        // Referrals: a referral sent is kept and listed.
        s.route("setnewreferral2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            String number = r.get("refnumber");
            if (number == null || number.trim().isEmpty()) return error("Number required");
            JsonObject ref = new JsonObject();
            ref.addProperty("_id", "ref-" + s.nextId());
            ref.addProperty("refer_by", referralCode(account(s, r)));
            ref.addProperty("refer_to", number.trim());
            ref.addProperty("refname", nz(r.get("refname")));
            String time = r.get("time");
            ref.addProperty("time", time != null && time.matches("\\d+") ? Long.parseLong(time) : now());
            ref.addProperty("level", 0);
            ref.addProperty("device_count", 0);
            list(s, "referrals").add(ref);
            return FleetServer.ok("Referral sent");
        });
        s.route("getreferred2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            String code = referralCode(account(s, r));
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s, "referrals")) {
                if (code.equals(str(e.getAsJsonObject(), "refer_by"))) out.add(e);
            }
            return success(s, r, out);
        });

        // Licences and AMC of every vehicle, as the vehicle rows hold them.
        s.route("updatelicense4", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            JsonArray out = new JsonArray();
            for (JsonElement e : AccountRoutes.fleet(s, account(s, r))) {
                JsonObject v = e.getAsJsonObject();
                long licExp = AccountRoutes.num(v, "lic_exp"); // 0 for a vehicle added with no licence yet
                long start = v.has("installed") ? v.get("installed").getAsLong() : licExp - 31556926L;
                JsonObject o = new JsonObject();
                o.addProperty("carId", v.get("carId").getAsInt());
                o.addProperty("vehicle", str(v, "vehicle"));
                o.addProperty("name", str(v, "name"));
                o.addProperty("status", str(v, "status"));
                o.addProperty("sub_status", str(v, "sub_status"));
                o.addProperty("lic_exp", licExp);
                o.addProperty("amc_exp", AccountRoutes.num(v, "amc_exp"));
                o.addProperty("lic_start", start);
                o.addProperty("lic_period", Math.max(1, Math.round((licExp - start) / 2629743.0)));
                o.addProperty("licID", "LIC-" + v.get("carId").getAsString());
                o.addProperty("startDate", fmt.format(new Date(start * 1000)));
                o.addProperty("expireDate", fmt.format(new Date(licExp * 1000)));
                out.add(o);
            }
            return success(s, r, out);
        });

        // Fuel prices: every state (petrol or diesel page), or one state's districts.
        s.route("getstatefuelprice2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            String fuel = fuelOf(r.get("link"));
            if (fuel == null) return error("Unknown link");
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s, "fuelPrices")) {
                JsonObject st = e.getAsJsonObject();
                out.add(priceRow(st, fuel, FUEL_HOST + fuel + "-price-in-" + slug(str(st, "name")) + "-state"));
            }
            return success(s, r, out);
        });
        s.route("getfuelprice2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            String link = r.get("link");
            String fuel = fuelOf(link);
            if (fuel == null || !link.startsWith(FUEL_HOST)) return error("Unknown link");
            String want = link.substring(link.indexOf("-price-in-") + 10).replaceAll("-state$", "");
            for (JsonElement e : list(s, "fuelPrices")) {
                JsonObject st = e.getAsJsonObject();
                if (!slug(str(st, "name")).equals(want)) continue;
                JsonArray out = new JsonArray();
                for (JsonElement d : st.getAsJsonArray("districts")) out.add(priceRow(d.getAsJsonObject(), fuel, ""));
                return success(s, r, out);
            }
            return error("Unknown state");
        });
    }

    /** What the newest renewal bought for this vehicle cost (0 when none was bought). */
    private static int lastRenewalPrice(FleetServer s, String carId) {
        JsonArray all = list(s, "purchases");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if (!"renewals".equals(str(p, "product_type")) || !"Purchased".equals(str(p, "status"))) continue;
            if (!p.has("carId") || !p.get("carId").isJsonArray()) continue;
            for (JsonElement c : p.getAsJsonArray("carId")) {
                if (c.getAsString().equals(carId)) return (int) Double.parseDouble(str(p, "price"));
            }
        }
        return 0;
    }

    private static String referralCode(JsonObject acc) {
        return acc.has("referralCode") ? acc.get("referralCode").getAsString() : acc.get("acckey").getAsString();
    }

    private static String fuelOf(String link) {
        if (link == null) return null;
        if (link.contains("petrol-price")) return "petrol";
        if (link.contains("diesel-price")) return "diesel";
        return null;
    }

    private static JsonObject priceRow(JsonObject src, String fuel, String link) {
        String k = fuel.substring(0, 1);
        JsonObject o = new JsonObject();
        o.addProperty("name", str(src, "name"));
        o.addProperty("price", str(src, fuel));
        o.addProperty("change", str(src, k + "change"));
        o.addProperty("direction", str(src, k + "direction"));
        o.addProperty("link", link);
        return o;
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}
