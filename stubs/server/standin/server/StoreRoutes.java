/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's store, premium, payment
 * and GPS booking screens, answered from FleetServer.data.
 * Seed: seed-store.json (storeProducts, storeCoupons, bookingCoupons, gpsPlans, simActivations).
 * Payment paths only create orders (kept in data "orders", with an id) and nothing is paid; only
 * newpurchase4 (sent after the payment SDK reports success) records a purchase in "purchases".
 * Premium, licences, AMC and subscriptions are left as the seed has them (expired / not active).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(FleetServer s) {
        // Checkout: createPaymentInfo (web checkout), createChargeAtWill(Trackx) (licence while
        // adding a vehicle) answer {id, customerId}; createOrder3 answers {id} for the SDK.
        s.route("createPaymentInfo", r -> {
            if (!knownAccount(s, r)) return error("Unknown account");
            JsonObject order = newOrder(s, r, "createPaymentInfo", "order_");
            return orderReply(s, order);
        });
        s.route("createChargeAtWill", r -> {
            if (!knownAccount(s, r)) return error("Unknown account");
            JsonObject order = newOrder(s, r, "createChargeAtWill", "sub_");
            return orderReply(s, order);
        });
        s.route("createChargeAtWillTrackx", r -> {
            if (!knownAccount(s, r)) return error("Unknown account");
            JsonObject order = newOrder(s, r, "createChargeAtWillTrackx", "sub_");
            return orderReply(s, order);
        });
        s.route("createOrder3", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonObject order = newOrder(s, r, "createOrder3", "order_");
            JsonObject o = orderReply(s, order);
            o.addProperty("receipt", r.get("receiptid"));
            return o;
        });

        // The purchase record the app sends after a reported payment: kept as order history.
        s.route("newpurchase4", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonObject p = new JsonObject();
            p.addProperty("_id", "pur-" + s.nextId());
            for (Map.Entry<String, String> e : r.form.entrySet()) {
                if (!e.getKey().equals("carId")) p.addProperty(e.getKey(), e.getValue());
            }
            JsonArray cars = new JsonArray();
            String carId = r.get("carId");
            if (carId != null && carId.matches("\\d+")) cars.add(Integer.parseInt(carId));
            p.add("carId", cars);
            if (!p.has("status") || p.get("status").getAsString().isEmpty()) p.addProperty("status", "Purchased");
            if (!p.has("time")) p.addProperty("time", String.valueOf(now()));
            String orderId = r.get("orderId") != null ? r.get("orderId") : r.get("order_id");
            JsonObject order = findBy(list(s, "orders"), "id", orderId);
            if (order != null) {
                order.addProperty("status", "purchased");
                order.addProperty("purchaseId", p.get("_id").getAsString());
            }
            list(s, "purchases").add(p);
            return success(s, r, p);
        });

        // Store: products of every tab (and the relay / warranty / certificate prices other
        // screens look up), coupons, booking coupons.
        s.route("newstorelist2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            return success(s, r, list(s, "storeProducts"));
        });
        s.route("getcoupons2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            return success(s, r, list(s, "storeCoupons"));
        });
        s.route("getBookingCoupons", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            return success(s, r, list(s, "bookingCoupons"));
        });

        // Premium: plans of the asked type ([0] and [1] feed the two buy buttons) and the
        // account's premium state, as the account holds it (validity in the past: expired).
        s.route("getpremiumpricenew2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            String type = r.get("type") != null ? r.get("type") : "premium";
            return success(s, r, productsOfType(s, type));
        });
        s.route("getpremium2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonObject acc = account(s, r);
            JsonObject out = new JsonObject();
            out.addProperty("isPremium", acc.has("isPremium") ? acc.get("isPremium").getAsInt() : 0);
            out.addProperty("premiumValidity", acc.has("premiumValidity") ? acc.get("premiumValidity").getAsString() : "0");
            out.addProperty("sub_status", acc.has("sub_status") ? acc.get("sub_status").getAsString() : "expired");
            return success(s, r, out);
        });

        // Resubscribe / retry a failed subscription: the monthly plan of the type, and an order
        // kept for it (unpaid).
        s.route("getReSubData", r -> planReply(s, r, "getReSubData"));
        s.route("failedRetryData", r -> planReply(s, r, "failedRetryData"));

        // GPS device booking plans (web client, no token).
        s.route("app/gpsPlans", r -> {
            JsonObject o = FleetServer.ok("GPS plans");
            o.add("output", list(s, "gpsPlans"));
            return o;
        });

        // Account state the gateways and the store re-read after a purchase (Retrofit getDBstat):
        // premium as the account holds it, and the device tokens of the device limit.
        s.route("dbstat2", r -> {
            if (!authed(s, r)) return FleetServer.unauthorized();
            JsonObject acc = account(s, r);
            JsonObject o = FleetServer.ok("");
            o.addProperty("data", r.token());
            o.addProperty("accountType", acc.get("accountType").getAsString());
            o.addProperty("time", acc.has("regtime") ? acc.get("regtime").getAsLong() : 0);
            o.addProperty("premium", acc.has("isPremium") ? acc.get("isPremium").getAsInt() : 0);
            o.addProperty("premiumValidity", acc.has("premiumValidity") ? acc.get("premiumValidity").getAsLong() : 0);
            o.addProperty("sub_status", acc.has("sub_status") ? acc.get("sub_status").getAsString() : "inactive");
            o.addProperty("isreviewed", acc.has("isreviewed") ? acc.get("isreviewed").getAsInt() : 0);
            o.addProperty("lastrev", acc.has("lastrev") ? acc.get("lastrev").getAsInt() : 0);
            o.add("adminAppToken", AccountRoutes.deviceTokens(s, acc).deepCopy());
            return o;
        });

        // SIM activation after a licence bought while adding a vehicle: the request is kept.
        s.route("api/activateSim", r -> {
            String carId = r.get("carId");
            if (carId == null || carId.isEmpty() || vehicle(s, carId) == null) return error("Unknown vehicle");
            JsonObject a = new JsonObject();
            a.addProperty("carId", Integer.parseInt(carId));
            a.addProperty("time", now());
            a.addProperty("status", "requested");
            list(s, "simActivations").add(a);
            return FleetServer.ok("SIM activation requested");
        });
    }

    // ---- shared helpers (SettingsRoutes uses them too) ----

    /** The caller's account (by token, else acckey/email; else the seeded one). */
    static JsonObject account(FleetServer s, Req r) {
        return AccountRoutes.accountFor(s, r);
    }

    /** The header token is a session token, or (form callers) the "token" field is. */
    static boolean authed(FleetServer s, Req r) {
        if (r.authorized()) return true;
        String t = r.get("token");
        return t != null && s.tokens.contains(t);
    }

    /** Callers that send no token name the account by acckey (or email). */
    static boolean knownAccount(FleetServer s, Req r) {
        return AccountRoutes.findAccount(s, "acckey", r.get("acckey")) != null
                || AccountRoutes.findAccount(s, "email", r.get("email")) != null;
    }

    static JsonArray list(FleetServer s, String key) {
        if (!s.data.has(key) || !s.data.get(key).isJsonArray()) s.data.add(key, new JsonArray());
        return s.data.getAsJsonArray(key);
    }

    static JsonObject findBy(JsonArray a, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** A vehicle of any account, by carId. */
    static JsonObject vehicle(FleetServer s, String carId) {
        return AccountRoutes.vehicleById(s, carId);
    }

    /** Rows of a shared list that belong to the account: tagged with its acckey, or untagged
     *  (seed rows) for the seeded account. */
    static JsonArray mine(FleetServer s, JsonObject acc, JsonArray rows) {
        boolean main = AccountRoutes.isMain(s, acc);
        String key = acc.get("acckey").getAsString();
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("acckey") ? key.equals(o.get("acckey").getAsString()) : main) out.add(o);
        }
        return out;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** {"status":"success","message":..,"data":{"token":..,"output":output}} */
    static JsonObject success(FleetServer s, Req r, JsonElement output) {
        JsonObject o = FleetServer.ok("success");
        JsonObject data = new JsonObject();
        data.addProperty("token", r.token() != null ? r.token() : account(s, r).get("token").getAsString());
        data.add("output", output);
        o.add("data", data);
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }

    static JsonArray productsOfType(FleetServer s, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(s, "storeProducts")) {
            if (type.equals(e.getAsJsonObject().get("type").getAsString())) out.add(e);
        }
        return out;
    }

    static JsonObject product(FleetServer s, String type, int validity) {
        for (JsonElement e : productsOfType(s, type)) {
            if (e.getAsJsonObject().get("validity").getAsInt() == validity) return e.getAsJsonObject();
        }
        return null;
    }

    /** Keeps an order made by one of the payment paths: every field sent, an id, unpaid. */
    static JsonObject newOrder(FleetServer s, Req r, String path, String prefix) {
        JsonObject order = new JsonObject();
        int n = s.nextId();
        order.addProperty("id", prefix + "CX" + n);
        JsonObject acc = account(s, r);
        if (r.get("acckey") == null) order.addProperty("acckey", acc.get("acckey").getAsString());
        order.addProperty("customerId", "cust_" + acc.get("acckey").getAsString());
        order.addProperty("path", path);
        for (Map.Entry<String, String> e : r.form.entrySet()) order.addProperty(e.getKey(), e.getValue());
        order.addProperty("status", "created");
        order.addProperty("paid", false);
        order.addProperty("created", now());
        list(s, "orders").add(order);
        return order;
    }

    static JsonObject orderReply(FleetServer s, JsonObject order) {
        JsonObject o = FleetServer.ok("Order created");
        o.addProperty("id", order.get("id").getAsString());
        o.addProperty("customerId", order.get("customerId").getAsString());
        o.addProperty("currency", "INR");
        o.addProperty("amount", order.has("price") ? order.get("price").getAsString() : "0");
        o.addProperty("order_status", "created");
        return o;
    }

    /** getReSubData / failedRetryData: {"plan": monthly plan of the type}, plus a kept order. */
    static JsonObject planReply(FleetServer s, Req r, String path) {
        String type = r.get("type") != null ? r.get("type") : "premium";
        String carId = r.get("carId");
        if (!knownAccount(s, r) && (carId == null || vehicle(s, carId) == null)) return error("Unknown account");
        JsonObject plan = product(s, type, 1);
        if (plan == null) return error("No plan");
        JsonObject order = newOrder(s, r, path, "order_");
        JsonObject o = FleetServer.ok("Plan found");
        o.add("plan", plan);
        o.addProperty("id", order.get("id").getAsString());
        return o;
    }
}
