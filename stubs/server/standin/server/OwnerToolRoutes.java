/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's owner tools (trip
 * sharing, parking scheduler, geofence zones, alerts, toll cost, expenses), answered from
 * FleetServer.data (seed-owner-tools.json) and the track model in TrackingRoutes.
 * Seed rows with relative times ("daysAgo", "ago", "from"/"to") get epoch times when the server
 * starts. Starting a shared trip sets the vehicle's "share_trip" (1) and "st_type" ("manual"; an
 * auto trip waiting to start sets "autoini") in data "vehicles".
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static standin.server.AccountRoutes.accountFor;
import static standin.server.AccountRoutes.array;
import static standin.server.AccountRoutes.dbl;
import static standin.server.AccountRoutes.fleet;
import static standin.server.AccountRoutes.lastSeen;
import static standin.server.AccountRoutes.now;
import static standin.server.AccountRoutes.num;
import static standin.server.AccountRoutes.str;
import static standin.server.AccountRoutes.vehicleNames;
import static standin.server.TrackingRoutes.bad;
import static standin.server.TrackingRoutes.dayStart;
import static standin.server.TrackingRoutes.fail;
import static standin.server.TrackingRoutes.km;
import static standin.server.TrackingRoutes.okOutput;
import static standin.server.TrackingRoutes.ownVehicle;
import static standin.server.TrackingRoutes.parseLong;
import static standin.server.TrackingRoutes.range;
import static standin.server.TrackingRoutes.round2;
import static standin.server.TrackingRoutes.success;
import static standin.server.TrackingRoutes.track;
import static standin.server.TrackingRoutes.trips;
import static standin.server.TrackingRoutes.vehicle;
import static standin.server.TrackingRoutes.vehicles;
import static standin.server.TrackingRoutes.withToken;

final class OwnerToolRoutes {
    private OwnerToolRoutes() {
    }

    private static final int PAGE = 20;

    static void register(FleetServer s) {
        settleTimes(s);

        // ------------------------------------------------------------ trip sharing
        s.route("app/sharetripstart", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            if (liveShared(s, v) != null) return fail("A trip is already being shared");
            JsonObject t = new JsonObject();
            t.addProperty("_id", "st-" + s.nextId());
            t.addProperty("carId", num(v, "carId"));
            t.addProperty("st_type", r.get("st_type") == null ? "manual" : r.get("st_type"));
            t.addProperty("start", parseLong(r.get("time"), now()));
            array(s.data, "sharedTrips").add(t);
            cancelAuto(s, v);
            v.addProperty("share_trip", 1);
            v.addProperty("st_type", str(t, "st_type"));
            return FleetServer.ok("Trip started");
        });
        s.route("app/sharetripstop", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            JsonObject t = liveShared(s, v);
            if (t == null) return fail("No trip is being shared");
            t.addProperty("stop", Math.max(num(t, "start"), parseLong(r.get("time"), now())));
            v.addProperty("share_trip", 0);
            v.addProperty("st_type", "");
            return FleetServer.ok("Trip stopped");
        });
        s.route("app/sharetripauto", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            JsonObject a = new JsonObject();
            a.addProperty("_id", "at-" + s.nextId());
            a.addProperty("carId", num(v, "carId"));
            a.add("start_location", jsonOrText(r.get("start_location")));
            a.add("stop_location", jsonOrText(r.get("stop_location")));
            a.addProperty("time", now());
            cancelAuto(s, v);
            array(s.data, "autoTrips").add(a);
            v.addProperty("st_type", "autoini");
            return FleetServer.ok("Trip will start when the vehicle leaves the start location");
        });
        s.route("app/cancelautotrip2", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            cancelAuto(s, v);
            if ("autoini".equals(str(v, "st_type"))) v.addProperty("st_type", "");
            return FleetServer.ok("Auto trip cancelled");
        });
        FleetServer.Handler recorded = r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long[] range = range(r.get("start"), r.get("end"), 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : vehicles(s, r)) {
                for (JsonElement e : array(s.data, "sharedTrips")) {
                    JsonObject t = e.getAsJsonObject();
                    long start = num(t, "start");
                    if (!str(t, "carId").equals(str(v, "carId")) || start < range[0] || start > range[1]) continue;
                    rows.add(recordedRow(s, v, t));
                }
            }
            rows.sort(Comparator.comparingLong(o -> -Long.parseLong(o.get("time").getAsString())));
            JsonArray out = new JsonArray();
            for (JsonObject o : rows) out.add(o);
            return success(out);
        };
        s.route("recordedtrip", recorded);
        s.route("recordedtrip2", recorded);
        s.route("app/sharetripnow", r -> shareTrip(s, r));

        // ------------------------------------------------------------ vehicle names (spinners)
        s.route("get_newvehicle_count2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            return success(vehicleNames(s, r));
        });

        // ------------------------------------------------------------ parking scheduler
        s.route("getparkscheduler2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            String acckey = str(accountFor(s, r), "acckey");
            boolean one = "1".equals(r.get("mode"));
            JsonArray out = new JsonArray();
            for (JsonElement e : array(s.data, "parkSchedules")) {
                JsonObject p = e.getAsJsonObject();
                if (!str(p, "acckey").equals(acckey)) continue;
                if (one && !contains(p.getAsJsonArray("vehicles"), r.get("carId"))) continue;
                out.add(p);
            }
            return success(out);
        });
        s.route("setparkscheduler2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
            JsonObject p = new JsonObject();
            String id = r.get("id");
            p.addProperty("_id", id == null || id.isEmpty() ? "sch" + System.currentTimeMillis() : id);
            p.addProperty("name", r.get("name") == null ? "" : r.get("name"));
            p.addProperty("acckey", str(accountFor(s, r), "acckey"));
            p.addProperty("loop", parseLong(r.get("loop"), 0));
            p.add("days", stringArray(body.get("days"), r.get("days")));
            p.add("vehicles", stringArray(body.get("vehicles"), r.get("vehicles")));
            p.addProperty("active", parseLong(r.get("active"), 1));
            p.addProperty("starttime", parseLong(r.get("startdate"), 0));
            p.addProperty("endtime", parseLong(r.get("enddate"), 0));
            JsonArray list = array(s.data, "parkSchedules");
            JsonObject old = byId(list, str(p, "_id"));
            if (old != null) list.remove(old);
            list.add(p);
            return success(okOutput(1));
        });
        s.route("editparkscheduler", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject p = byId(array(s.data, "parkSchedules"), r.get("id"));
            if (p == null) return success(okOutput(0));
            p.addProperty("active", "1".equals(r.get("active")) ? 1 : 0);
            return success(okOutput(1));
        });
        s.route("deleteparkscheduler", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonArray list = array(s.data, "parkSchedules");
            JsonObject p = byId(list, r.get("id"));
            if (p == null) return success(okOutput(0));
            list.remove(p);
            return success(okOutput(1));
        });

        // ------------------------------------------------------------ geofence zones
        s.route("zonelist2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            String acckey = str(accountFor(s, r), "acckey");
            JsonArray out = new JsonArray();
            for (JsonElement e : array(s.data, "zones")) {
                if (str(e.getAsJsonObject(), "acckey").equals(acckey)) out.add(e);
            }
            return withToken(r, out);
        });
        s.route("zoneaction2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonArray list = array(s.data, "zones");
            JsonObject z = byId(list, r.get("id"));
            if (z == null) return fail("Zone not found");
            switch (String.valueOf(r.get("mode"))) {
                case "1":
                    z.addProperty("pause", "inactive");
                    return FleetServer.ok("Zone paused");
                case "2":
                    z.addProperty("pause", "active");
                    return FleetServer.ok("Zone resumed");
                case "3":
                    list.remove(z);
                    return FleetServer.ok("Zone deleted");
                default:
                    return fail("Unknown action");
            }
        });
        s.route("app/geofence2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
            JsonObject loc = body.has("location") && body.get("location").isJsonObject()
                    ? body.getAsJsonObject("location") : jsonOrText(r.get("location")).isJsonObject()
                    ? jsonOrText(r.get("location")).getAsJsonObject() : new JsonObject();
            double lat = dbl(loc, "lat");
            double lon = loc.has("lon") ? dbl(loc, "lon") : dbl(loc, "lng");
            if (lat == 0 && lon == 0) return fail("Pick the zone's place on the map");
            JsonArray list = array(s.data, "zones");
            JsonObject z = new JsonObject();
            z.addProperty("_id", "zone-" + s.nextId());
            String acckey = r.get("key") != null ? r.get("key") : str(accountFor(s, r), "acckey");
            z.addProperty("acckey", acckey);
            String name = r.get("name");
            z.addProperty("name", name == null || name.trim().isEmpty() ? "Zone " + (list.size() + 1) : name.trim());
            z.add("days", stringArray(body.get("days"), r.get("days")));
            z.addProperty("pause", "active");
            z.addProperty("geoType", "circle");
            JsonObject l = new JsonObject();
            l.addProperty("lat", lat);
            l.addProperty("lon", lon);
            l.addProperty("address", str(loc, "address"));
            z.add("location", l);
            z.addProperty("distance", r.get("distance") == null ? "500" : r.get("distance"));
            z.addProperty("alertType", "both");
            z.add("vehicles", stringArray(body.get("vehicles"), r.get("vehicles")));
            list.add(z);
            return FleetServer.ok("Geofence created");
        });

        // ------------------------------------------------------------ alerts (five tabs)
        s.route("newalerts2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long before = parseLong(r.get("time"), now());
            String type = String.valueOf(r.get("type"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                JsonObject v = e.getAsJsonObject();
                if (type.equals("Ignition")) rows.addAll(ignitionAlerts(s, v, before));
                else if (type.equals("Overspeeding")) rows.addAll(overspeedAlerts(s, v, before));
                else rows.addAll(seedAlerts(s, v, "otherAlerts"));
            }
            return withToken(r, page(rows, before));
        });
        s.route("getparkalerts2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long before = parseLong(r.get("time"), now());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : fleet(s, accountFor(s, r))) rows.addAll(seedAlerts(s, e.getAsJsonObject(), "parkingAlerts"));
            return withToken(r, page(rows, before));
        });
        s.route("getnewalerts2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long before = parseLong(r.get("time"), now());
            String acckey = str(accountFor(s, r), "acckey");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : array(s.data, "zones")) {
                JsonObject z = e.getAsJsonObject();
                if (str(z, "acckey").equals(acckey) && !"inactive".equalsIgnoreCase(str(z, "pause"))) {
                    rows.addAll(zoneAlerts(s, z, before));
                }
            }
            return withToken(r, page(rows, before));
        });

        // ------------------------------------------------------------ toll cost
        s.route("tollcostinfo2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            String from = String.valueOf(r.get("from")).toLowerCase(Locale.ROOT);
            String to = String.valueOf(r.get("to")).toLowerCase(Locale.ROOT);
            double[] vf = {1.0, 1.6, 3.35, 3.65, 5.25, 6.4, 5.25};
            int vt = (int) Math.max(0, Math.min(6, parseLong(r.get("vtype"), 0)));
            double tf = "0".equals(r.get("ttype")) || r.get("ttype") == null ? 1.0 : 1.5;
            JsonArray details = null;
            for (JsonElement e : array(s.data, "tollRoutes")) {
                JsonObject route = e.getAsJsonObject();
                JsonArray between = route.getAsJsonArray("between");
                String a = between.get(0).getAsString(), b = between.get(1).getAsString();
                if ((from.contains(a) && to.contains(b)) || (from.contains(b) && to.contains(a))) {
                    details = new JsonArray();
                    for (JsonElement pe : route.getAsJsonArray("plazas")) {
                        JsonObject p = pe.getAsJsonObject();
                        long tag = Math.round(num(p, "fastag") * vf[vt] * tf);
                        JsonObject t = new JsonObject();
                        t.addProperty("TollName", str(p, "TollName"));
                        t.addProperty("Latitude", dbl(p, "Latitude"));
                        t.addProperty("Longitude", dbl(p, "Longitude"));
                        t.addProperty("NormalToll", String.valueOf(tag * 2));
                        t.addProperty("FastTagToll", String.valueOf(tag));
                        details.add(t);
                    }
                    break;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("dataStatus", details == null ? "0" : "1");
            d.add("details", details == null ? new JsonArray() : details);
            JsonObject o = FleetServer.ok(details == null ? "No toll data for this route" : "success");
            o.add("data", d);
            return o;
        });

        // ------------------------------------------------------------ expenses
        FleetServer.Handler expenseList = r -> {
            if (bad(r)) return FleetServer.unauthorized();
            String carId = r.get("carId");
            String type = r.get("type");
            long from = parseLong(r.get("startdate"), 0);
            long to = parseLong(r.get("enddate"), Long.MAX_VALUE);
            List<String> mine = new ArrayList<>();
            for (JsonElement e : fleet(s, accountFor(s, r))) mine.add(str(e.getAsJsonObject(), "carId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : array(s.data, "expenses")) {
                JsonObject x = e.getAsJsonObject();
                long t = num(x, "time");
                if (!mine.contains(str(x, "carId"))) continue;
                if (carId != null && !carId.isEmpty() && !str(x, "carId").equals(carId)) continue;
                if (type != null && !type.isEmpty() && !str(x, "type").equals(type)) continue;
                if (t < from || t > to) continue;
                rows.add(x);
            }
            rows.sort(Comparator.comparingLong(o -> -num(o, "time")));
            JsonArray out = new JsonArray();
            for (JsonObject x : rows) out.add(x);
            return success(out);
        };
        s.route("getexpense2", expenseList);
        s.route("getallexpense2", expenseList);
        s.route("getoneexpense2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject x = byId(array(s.data, "expenses"), r.get("id"));
            if (x == null) return fail("Entry not found");
            return success(x);
        });
        s.route("setexpense2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = ownVehicle(s, r, r.get("carId"));
            if (v == null) return success(okOutput(0));
            JsonObject x = new JsonObject();
            x.addProperty("_id", "exp-" + s.nextId());
            x.addProperty("carId", str(v, "carId"));
            x.addProperty("vehicle", r.get("vehicle") == null || r.get("vehicle").isEmpty() ? str(v, "vehicle") : r.get("vehicle"));
            for (String k : new String[]{"type", "name", "amount", "quantity", "meterno", "remark"}) {
                x.addProperty(k, r.get(k) == null ? "" : r.get(k));
            }
            x.addProperty("time", String.valueOf(parseLong(r.get("time"), now())));
            array(s.data, "expenses").add(x);
            return success(okOutput(1));
        });
        s.route("app/editExpenseEntry2", r -> {
            JsonObject x = byId(array(s.data, "expenses"), r.get("id"));
            if (x == null) return fail("Entry not found");
            if (r.get("amnt") != null && !r.get("amnt").trim().isEmpty()) x.addProperty("amount", r.get("amnt").trim());
            if (r.get("name") != null && !r.get("name").trim().isEmpty()) x.addProperty("name", r.get("name").trim());
            if ("fuel".equals(str(x, "type")) && r.get("liter") != null && !r.get("liter").trim().isEmpty()) {
                x.addProperty("quantity", r.get("liter").trim());
            }
            return FleetServer.ok("Entry updated");
        });
        s.route("app/deleteExpenseEntry2", r -> {
            JsonArray list = array(s.data, "expenses");
            JsonObject x = byId(list, r.get("id"));
            if (x == null) return fail("Entry not found");
            list.remove(x);
            return FleetServer.ok("Entry deleted");
        });
    }

    /** A share link for a shared trip ("st-...") or a recorded drive ("t<carId>-<start>"). */
    static JsonObject shareTrip(FleetServer s, Req r) {
        String id = r.get("id");
        JsonObject t = null;
        for (JsonElement e : array(s.data, "sharedTrips")) {
            if (str(e.getAsJsonObject(), "_id").equals(id)) t = e.getAsJsonObject();
        }
        if (t == null && TrackingRoutes.tripById(s, id) == null) return fail("Trip not found");
        String code = "T" + s.nextId() + Long.toString(now(), 36);
        JsonObject share = new JsonObject();
        share.addProperty("code", code);
        share.addProperty("tripId", id);
        share.addProperty("carId", r.get("carId"));
        share.addProperty("time", now());
        array(s.data, "tripShares").add(share);
        JsonObject o = FleetServer.ok("Share link created");
        o.addProperty("link", "http://127.0.0.1:" + FleetServer.PORT + "/trip/" + code);
        return o;
    }

    // ------------------------------------------------------------------ seed times

    /** Turns the seed's relative times into epoch seconds (once, at start). */
    private static void settleTimes(FleetServer s) {
        long today = dayStart(now());
        for (JsonElement e : array(s.data, "sharedTrips")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("daysAgo")) continue;
            long d = today - num(t, "daysAgo") * 86400;
            t.addProperty("start", d + minutes(str(t, "from")) * 60);
            t.addProperty("stop", d + minutes(str(t, "to")) * 60);
            t.addProperty("st_type", "manual");
            t.remove("daysAgo");
            t.remove("from");
            t.remove("to");
        }
        for (JsonElement e : array(s.data, "expenses")) {
            JsonObject x = e.getAsJsonObject();
            if (!x.has("daysAgo")) continue;
            x.addProperty("time", String.valueOf(today - num(x, "daysAgo") * 86400 + 11 * 3600));
            x.remove("daysAgo");
        }
        for (String key : new String[]{"otherAlerts", "parkingAlerts"}) {
            for (JsonElement e : array(s.data, key)) {
                JsonObject a = e.getAsJsonObject();
                if (!a.has("ago")) continue;
                a.addProperty("time", now() - num(a, "ago"));
                a.remove("ago");
            }
        }
    }

    private static long minutes(String hm) {
        String[] p = hm.split(":");
        return Long.parseLong(p[0]) * 60 + Long.parseLong(p[1]);
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject byId(JsonArray list, String id) {
        if (id == null) return null;
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray a, String value) {
        if (a == null || value == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(value.trim())) return true;
        return false;
    }

    /** A JSON array of strings from a JSON body value, or from its text form. */
    private static JsonArray stringArray(JsonElement fromJson, String text) {
        JsonElement e = fromJson;
        if (e == null && text != null) e = jsonOrText(text);
        JsonArray out = new JsonArray();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        }
        return out;
    }

    private static JsonElement jsonOrText(String text) {
        if (text == null) return new JsonObject();
        try {
            return JsonParser.parseString(text);
        } catch (Exception e) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    private static JsonObject liveShared(FleetServer s, JsonObject v) {
        for (JsonElement e : array(s.data, "sharedTrips")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "carId").equals(str(v, "carId")) && !t.has("stop")) return t;
        }
        return null;
    }

    private static void cancelAuto(FleetServer s, JsonObject v) {
        JsonArray list = array(s.data, "autoTrips");
        for (int i = list.size() - 1; i >= 0; i--) {
            if (str(list.get(i).getAsJsonObject(), "carId").equals(str(v, "carId"))) list.remove(i);
        }
    }

    /** A shared trip as RecordedTripsActivity reads it; the path comes from the vehicle's track. */
    private static JsonObject recordedRow(FleetServer s, JsonObject v, JsonObject t) {
        boolean live = !t.has("stop");
        long start = num(t, "start");
        long stop = live ? Math.max(start, lastSeen(v)) : num(t, "stop");
        List<TrackingRoutes.Pt> pts = track(s, v, start, stop);
        double dist = 0;
        long moving = 0;
        for (int i = 1; i < pts.size(); i++) {
            TrackingRoutes.Pt a = pts.get(i - 1), b = pts.get(i);
            dist += km(a.lat, a.lng, b.lat, b.lng);
            if (a.ign == 1) moving += b.time - a.time;
        }
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(t, "_id"));
        o.addProperty("carId", str(v, "carId"));
        o.addProperty("vehicleNumber", str(v, "vehicle"));
        o.addProperty("status", live ? "Live" : "Completed");
        o.addProperty("time", String.valueOf(start));
        o.addProperty("stopTime", String.valueOf(stop));
        JsonObject a = new JsonObject();
        a.addProperty("avg_speed", moving > 0 ? (int) Math.round(dist / (moving / 3600.0)) : 0);
        a.addProperty("speed_json", TripRoutes.speedJson(pts).toString());
        a.addProperty("distance_travelled", round2(dist));
        a.addProperty("total_fuel_used", round2(dist / TrackingRoutes.mileage(v)));
        o.add("analysis", a);
        return o;
    }

    /** Newest first, only those before the page's time, at most PAGE rows. */
    private static JsonArray page(List<JsonObject> rows, long before) {
        rows.removeIf(o -> parseLong(o.get("time").getAsString(), 0) >= before);
        rows.sort(Comparator.comparingDouble(o -> -Double.parseDouble(o.get("time").getAsString())));
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size() && i < PAGE; i++) out.add(rows.get(i));
        return out;
    }

    private static JsonObject alert(JsonObject v, TrackingRoutes.Pt p, String type, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", String.valueOf(p.lat));
        o.addProperty("lng", String.valueOf(p.lng));
        o.addProperty("vehicleno", str(v, "vehicle"));
        o.addProperty("carId", str(v, "carId"));
        o.addProperty("type", type);
        o.addProperty("status", status);
        o.addProperty("time", String.valueOf(p.time));
        return o;
    }

    /** Ignition on/off at each drive's start and end over the three days before `before`. */
    private static List<JsonObject> ignitionAlerts(FleetServer s, JsonObject v, long before) {
        List<JsonObject> out = new ArrayList<>();
        for (TrackingRoutes.Trip t : trips(s, v, before - 3 * 86400, before)) {
            out.add(alert(v, t.first(), "Ignition", "Ignition On"));
            if (!t.live) out.add(alert(v, t.last(), "Ignition", "Ignition Off"));
        }
        return out;
    }

    private static List<JsonObject> overspeedAlerts(FleetServer s, JsonObject v, long before) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : TripRoutes.overspeeds(s, v, before - 3 * 86400, before)) {
            TrackingRoutes.Pt p = new TrackingRoutes.Pt(num(o, "time"), dbl(o, "lat"), dbl(o, "lng"), (int) num(o, "speed"), 1, 0);
            out.add(alert(v, p, "Overspeeding", p.speed + " km/h (limit " + num(o, "limit") + " km/h)"));
        }
        return out;
    }

    /** Seeded alerts of one vehicle (Door/AC/Panic, parking violations), placed on its track. */
    private static List<JsonObject> seedAlerts(FleetServer s, JsonObject v, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(s.data, key)) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "carId").equals(str(v, "carId"))) continue;
            long t = num(a, "time");
            List<TrackingRoutes.Pt> near = track(s, v, t - 900, t);
            TrackingRoutes.Pt at = near.isEmpty() ? new TrackingRoutes.Pt(t, dbl(v, "lat"), dbl(v, "lng"), 0, 0, 0) : near.get(near.size() - 1);
            TrackingRoutes.Pt p = new TrackingRoutes.Pt(t, at.lat, at.lng, 0, 0, 0);
            if (key.equals("parkingAlerts")) out.add(alert(v, p, "Parking", num(a, "speed") + " km/h"));
            else out.add(alert(v, p, str(a, "type"), str(a, "status")));
        }
        return out;
    }

    /** Crossings of a zone's circle by its vehicles over the three days before `before`. */
    private static List<JsonObject> zoneAlerts(FleetServer s, JsonObject z, long before) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject loc = z.getAsJsonObject("location");
        double clat = dbl(loc, "lat"), clng = loc.has("lon") ? dbl(loc, "lon") : dbl(loc, "lng");
        double radius = parseLong(str(z, "distance"), 500);
        for (JsonElement ve : z.getAsJsonArray("vehicles")) {
            JsonObject v = vehicle(s, ve.getAsString());
            if (v == null) continue;
            Boolean inside = null;
            for (TrackingRoutes.Pt p : track(s, v, before - 3 * 86400, before - 1)) {
                double m = km(p.lat, p.lng, clat, clng) * 1000;
                boolean in = m <= radius;
                if (inside != null && in != inside) {
                    JsonObject o = new JsonObject();
                    o.addProperty("lat", String.valueOf(p.lat));
                    o.addProperty("lng", String.valueOf(p.lng));
                    o.addProperty("distance", String.valueOf(Math.round(m)));
                    o.addProperty("geoName", str(z, "name"));
                    o.addProperty("type", in ? "In" : "Out");
                    o.addProperty("time", String.valueOf(p.time));
                    o.addProperty("vehicleno", str(v, "vehicle"));
                    o.addProperty("carId", str(v, "carId"));
                    out.add(o);
                }
                inside = in;
            }
        }
        return out;
    }
}
