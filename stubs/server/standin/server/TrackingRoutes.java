/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's live-tracking and vehicle
 * screens (live tracking, vehicle details, immobiliser, parking lock, live-location sharing, GPS
 * warranty/certificate, heatmap), answered from FleetServer.data.
 * It also holds the track model that TripRoutes and OwnerToolRoutes read: each vehicle's day is
 * built from its plan in data "trackPlans" (seed-tracking.json: rounds from the vehicle's position
 * out to a place and back), so the live state, day tracks, trips, statistics, reports and alerts
 * all agree. A vehicle that reports ignition on (and was seen within the hour) drives back and
 * forth near its position for its last 15 minutes; the others are parked where data "vehicles"
 * puts them.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
import static standin.server.AccountRoutes.vehicleById;
import static standin.server.AccountRoutes.vehicleDetail;

final class TrackingRoutes {
    private TrackingRoutes() {
    }

    static final ZoneId IST = ZoneId.of("Asia/Kolkata");

    static void register(FleetServer s) {
        // --- live state: vehiclestat2 (newDriverMap JSON, newTrackNow form), newmap4 (full state) ---
        FleetServer.Handler state = r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            return success(liveState(s, v));
        };
        s.route("vehiclestat2", state);
        s.route("newmap4", state);
        // --- the latest device tick (newDriverMap's 4 s poll) ---
        s.route("newmap3", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            return success(tick(v));
        });
        // --- today's (or the asked day's) track: {date:"c"+yyyyMMdd, carId} ---
        s.route("newtrackroutes2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            return success(points(dayTrack(s, v, parseDay(r.get("date"))), true));
        });
        // --- the old DriverMap (orphan) keys the same answers by the device's phone number ---
        s.route("newmap", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicleByMobile(s, r.get("mobile"));
            if (v == null) return fail("Vehicle not found");
            return success(liveState(s, v));
        });
        s.route("newtrackroutes", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicleByMobile(s, r.get("mobile"));
            if (v == null) return fail("Vehicle not found");
            return success(points(dayTrack(s, v, parseDay(r.get("date"))), true));
        });

        // --- share the live location: ShareLoc_model {status, message, link} ---
        s.route("app/share2", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            String code = "L" + s.nextId() + Long.toString(now(), 36);
            JsonObject share = new JsonObject();
            share.addProperty("code", code);
            share.addProperty("carId", num(v, "carId"));
            share.addProperty("time", now());
            share.addProperty("expires", now() + 24 * 3600);
            array(s.data, "locationShares").add(share);
            JsonObject o = FleetServer.ok("Share link created");
            o.addProperty("link", "http://127.0.0.1:" + FleetServer.PORT + "/live/" + code);
            return o;
        });

        // --- DriverDetails: route / heatmap points, per-day stats, trip metrics ---
        s.route("routes2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            JsonArray out = new JsonArray();
            for (Pt p : dayTrack(s, v, parseDay(r.get("date")))) {
                JsonObject o = new JsonObject();
                o.addProperty("lat", p.lat);
                o.addProperty("lng", p.lng);
                o.addProperty("time", p.time);
                out.add(o);
            }
            return withToken(r, out);
        });
        s.route("driverautostats2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            long[] range = range(r.get("start"), r.get("end"), 7);
            return withToken(r, dayStats(s, v, range[0], range[1], false));
        });
        s.route("drivermetricsnew2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            long[] range = range(r.get("starttime"), r.get("endtime"), 30);
            JsonArray out = new JsonArray();
            for (Trip t : trips(s, v, range[0], range[1])) {
                JsonObject o = new JsonObject();
                o.addProperty("time", t.start);
                o.addProperty("duration", t.duration());
                o.addProperty("distance", round2(t.distance));
                o.addProperty("original_distance", round2(t.distance));
                out.add(o);
            }
            return withToken(r, out);
        });

        // --- parking mode (DriverDetails toggle: getparking2 / setparking2) ---
        s.route("getparking2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            JsonObject o = new JsonObject();
            o.addProperty("carId", num(v, "carId"));
            o.addProperty("parking", parkingOn(v) ? 1 : 0);
            return success(o);
        });
        s.route("setparking2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            boolean on = "1".equals(r.get("state"));
            if (on && moving(v)) return warning("Cannot enable parking mode while the ignition is on");
            setParking(s, v, on);
            return success(okOutput(1));
        });
        // --- parking lock dialog (web client, no token) ---
        s.route("app/parkinginfo2", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            JsonObject o = FleetServer.ok("Parking state");
            o.addProperty("carId", num(v, "carId"));
            o.addProperty("parking", parkingOn(v) ? 1 : 0);
            return o;
        });
        s.route("app/setParking2", r -> {
            JsonObject v = vehicle(s, r.get("carid"));
            if (v == null) return fail("Vehicle not found");
            boolean on = "1".equals(r.get("parking"));
            if (on && moving(v)) return warning("Ignition is on: parking mode can be set once the vehicle is off");
            setParking(s, v, on);
            return FleetServer.ok(on ? "Parking mode is on" : "Parking mode is off");
        });
        // --- reboot the device ---
        s.route("vehiclereset2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            JsonObject c = command(s, v, "reboot", "sent");
            c.addProperty("requested", r.get("time"));
            return success(okOutput(1));
        });

        // --- vehicle_details: a bare JSON array with one row ---
        s.route("api/MorevehicleDetails", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId") != null ? r.get("carId") : r.get("carid"));
            if (v == null) return fail("Vehicle not found");
            JsonObject dev = device(s, v);
            JsonObject o = new JsonObject();
            o.addProperty("vehicle", str(v, "vehicle"));
            o.addProperty("carId", num(v, "carId"));
            o.addProperty("sim_status", str(dev, "sim_status").isEmpty() ? "active" : str(dev, "sim_status"));
            o.addProperty("vtype", str(v, "vtype"));
            String mileage = str(v, "mileage");
            o.addProperty("mileage", mileage.matches("\\d+") ? mileage : "NA");
            o.addProperty("ignition_wire", str(dev, "ignition_wire").isEmpty() ? "Connected" : str(dev, "ignition_wire"));
            o.addProperty("lic_exp_status", num(v, "lic_exp") > now() ? "Active" : "Expired");
            o.addProperty("lic_exp", num(v, "lic_exp"));
            o.addProperty("amc_exp_status", num(v, "amc_exp") > now() ? "Active" : "Expired");
            o.addProperty("amc_exp", num(v, "amc_exp"));
            o.add("events", dev.has("events") ? dev.get("events").deepCopy() : new JsonObject());
            JsonArray a = new JsonArray();
            a.add(o);
            return a;
        });
        // --- EditProfile: plate, type and mileage ---
        s.route("editprofile3", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = ownVehicle(s, r, r.get("carId"));
            if (v == null) return success(okOutput(0));
            String vnum = r.get("vnum");
            String vtype = r.get("vtype");
            String mileage = r.get("mileage");
            if (vnum != null && !vnum.trim().isEmpty()) v.addProperty("vehicle", vnum.trim().toUpperCase(Locale.ROOT));
            if (vtype != null && !vtype.trim().isEmpty()) {
                v.addProperty("vtype", vtype.trim().toLowerCase(Locale.ROOT));
                v.addProperty("type", vtype.trim().toLowerCase(Locale.ROOT));
            }
            if (mileage != null && mileage.trim().matches("\\d+")) v.addProperty("mileage", mileage.trim());
            return success(okOutput(1));
        });

        // --- engine immobiliser: list, command, read back ---
        s.route("immob_data_vehicles2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("name", str(v, "name"));
                o.addProperty("carId", num(v, "carId"));
                o.addProperty("vehicle", str(v, "vehicle"));
                o.addProperty("immobilize", "on".equals(str(v, "immobilizer")) ? "Inactive" : "Active");
                o.addProperty("isRelay", hasRelay(s, v));
                out.add(o);
            }
            return withToken(r, out);
        });
        s.route("api/sendSMStoDeviceForImmobilizerOnOff", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            String st = r.get("state");
            if (v == null) return fail("Vehicle not found");
            if (!"Active".equals(st) && !"Inactive".equals(st)) return fail("Unknown state");
            if (!hasRelay(s, v)) return fail("No relay is fitted to this vehicle");
            command(s, v, "immobilizer", st);
            v.addProperty("immobilizer", "Inactive".equals(st) ? "on" : "off");
            return FleetServer.ok("Command sent to the device");
        });
        s.route("api/readSmsForImmobiOnOffStatus", r -> {
            JsonObject v = vehicle(s, r.get("carId"));
            String st = r.get("state");
            JsonObject o = new JsonObject();
            JsonObject last = v == null ? null : lastCommand(s, v, "immobilizer");
            boolean done = last != null && str(last, "state").equals(st)
                    && ("Inactive".equals(st) == "on".equals(str(v, "immobilizer")));
            if (done) {
                last.addProperty("result", "done");
                o.addProperty("status", "success");
                o.addProperty("remarks", "Inactive".equals(st)
                        ? "Device replied: engine immobilised" : "Device replied: engine enabled");
            } else {
                o.addProperty("status", "failure");
                o.addProperty("remarks", "No reply from the device for this command");
            }
            return o;
        });

        // --- GPS device warranty / certificate ---
        s.route("gpscertificateDevice", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = vehicleDetail(v);
                o.addProperty("device_warranty", String.valueOf(warrantyUntil(s, v)));
                o.addProperty("gps_certificate", certificateBought(s, v) ? "Downloaded" : "Not Downloaded");
                out.add(o);
            }
            JsonObject o = FleetServer.ok("Vehicles");
            o.add("data", out);
            return o;
        });
        s.route("api/GeneratePdf", r -> {
            JsonObject v = vehicle(s, r.get("carid"));
            if (v == null) return fail("Vehicle not found");
            JsonObject dev = device(s, v);
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.addProperty("vehicle", str(v, "vehicle"));
            o.addProperty("vtype", str(v, "vtype"));
            o.addProperty("imei", str(v, "imei"));
            long start = num(v, "installed") > 0 ? num(v, "installed") : now();
            o.addProperty("lic_start", String.valueOf(start));
            o.addProperty("lic_exp", String.valueOf(num(v, "lic_exp") > 0 ? num(v, "lic_exp") : start + 365L * 86400));
            o.addProperty("device_model", str(dev, "device_model").isEmpty() ? "EV02" : str(dev, "device_model"));
            return o;
        });
    }

    // ------------------------------------------------------------------ replies

    /** A token was sent and is not a session token (callers without the header are not checked). */
    static boolean bad(Req r) {
        return r.header("authorization") != null && !r.authorized();
    }

    static JsonObject success(JsonElement output) {
        JsonObject o = FleetServer.ok("success");
        JsonObject d = new JsonObject();
        d.add("output", output);
        o.add("data", d);
        return o;
    }

    /** {status, message, data:{token, output}} for the Retrofit models that carry both. */
    static JsonObject withToken(Req r, JsonElement output) {
        JsonObject d = new JsonObject();
        d.addProperty("token", r.token() == null ? "" : r.token());
        d.add("output", output);
        JsonObject o = FleetServer.ok("success");
        o.add("data", d);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject warning(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "warning");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject okOutput(int ok) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", ok);
        return o;
    }

    static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    // ------------------------------------------------------------------ vehicles and devices

    static JsonObject vehicle(FleetServer s, String carId) {
        return carId == null || carId.trim().isEmpty() ? null : vehicleById(s, carId.trim());
    }

    /** The vehicle only when it is in the caller's fleet. */
    static JsonObject ownVehicle(FleetServer s, Req r, String carId) {
        if (carId == null) return null;
        for (JsonElement e : fleet(s, accountFor(s, r))) {
            if (str(e.getAsJsonObject(), "carId").equals(carId.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject vehicleByMobile(FleetServer s, String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) return null;
        for (JsonElement e : array(s.data, "vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "mobile").equals(mobile.trim()) || str(v, "driverPhone").equals(mobile.trim())) return v;
        }
        return null;
    }

    /** The vehicles the call names: carId, else carIds (comma list), else the caller's fleet. */
    static List<JsonObject> vehicles(FleetServer s, Req r) {
        List<JsonObject> out = new ArrayList<>();
        String one = r.get("carId");
        if (one != null && !one.trim().isEmpty()) {
            JsonObject v = vehicle(s, one);
            if (v != null) out.add(v);
            return out;
        }
        String many = r.get("carIds");
        if (many != null && !many.trim().isEmpty()) {
            for (String id : many.split(",")) {
                JsonObject v = vehicle(s, id);
                if (v != null) out.add(v);
            }
            if (!out.isEmpty()) return out;
        }
        for (JsonElement e : fleet(s, accountFor(s, r))) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject device(FleetServer s, JsonObject v) {
        JsonObject all = s.data.has("vehicleDevices") ? s.data.getAsJsonObject("vehicleDevices") : new JsonObject();
        JsonElement d = all.get(str(v, "carId"));
        return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    /** A purchase of this product type recorded for the vehicle (newpurchase4). */
    static JsonObject purchase(FleetServer s, JsonObject v, String... types) {
        JsonObject found = null;
        for (JsonElement e : array(s.data, "purchases")) {
            JsonObject p = e.getAsJsonObject();
            String type = str(p, "product_type");
            boolean match = false;
            for (String t : types) match |= t.equalsIgnoreCase(type);
            if (!match) continue;
            JsonElement cars = p.get("carId");
            boolean mine = false;
            if (cars != null && cars.isJsonArray()) {
                for (JsonElement c : cars.getAsJsonArray()) mine |= c.getAsString().equals(str(v, "carId"));
            } else if (cars != null && !cars.isJsonNull()) {
                mine = cars.getAsString().equals(str(v, "carId"));
            }
            if (mine) found = p;
        }
        return found;
    }

    static boolean hasRelay(FleetServer s, JsonObject v) {
        JsonObject dev = device(s, v);
        return (dev.has("isRelay") && dev.get("isRelay").getAsBoolean()) || purchase(s, v, "relay") != null;
    }

    static long warrantyUntil(FleetServer s, JsonObject v) {
        long until = num(device(s, v), "device_warranty");
        if (until == 0) until = num(v, "installed") + 365L * 86400;
        JsonObject p = purchase(s, v, "devwar", "gps_device_warranty");
        if (p != null) until = Math.max(until, num(p, "time")) + 365L * 86400;
        return until;
    }

    static boolean certificateBought(FleetServer s, JsonObject v) {
        return "Downloaded".equals(str(device(s, v), "gps_certificate"))
                || purchase(s, v, "gpscert", "gpscertificate") != null;
    }

    static boolean parkingOn(JsonObject v) {
        String p = str(v, "parking");
        return "on".equalsIgnoreCase(p) || "1".equals(p);
    }

    static void setParking(FleetServer s, JsonObject v, boolean on) {
        v.addProperty("parking", on ? "on" : "off");
        command(s, v, "parking", on ? "on" : "off");
    }

    /** Keeps a device command (read back by the status paths). */
    static JsonObject command(FleetServer s, JsonObject v, String type, String stateValue) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.nextId());
        c.addProperty("carId", num(v, "carId"));
        c.addProperty("type", type);
        c.addProperty("state", stateValue);
        c.addProperty("time", now());
        array(s.data, "deviceCommands").add(c);
        return c;
    }

    static JsonObject lastCommand(FleetServer s, JsonObject v, String type) {
        JsonObject last = null;
        for (JsonElement e : array(s.data, "deviceCommands")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "type").equals(type) && str(c, "carId").equals(str(v, "carId"))) last = c;
        }
        return last;
    }

    // ------------------------------------------------------------------ live state

    /** Ignition on and seen within the hour: the vehicle is driving now. */
    static boolean moving(JsonObject v) {
        return num(v, "ignition") == 1 && num(v, "lastSeenAgo") <= 3600;
    }

    static Pt livePoint(JsonObject v, long t) {
        double lat = dbl(v, "lat"), lng = dbl(v, "lng");
        if (!moving(v)) return new Pt(t, lat, lng, 0, 0, (int) num(v, "bearing"));
        double amp = 3.0;
        double speed = Math.max(10, num(v, "speed"));
        long period = Math.max(60, Math.round(2 * amp / speed * 3600));
        double phase = Math.floorMod(t, period) / (double) period;
        double tri = phase < 0.5 ? 2 * phase : 2 - 2 * phase;
        double b = Math.toRadians(num(v, "bearing"));
        double dLat = amp * tri * Math.cos(b) / 111.0;
        double dLng = amp * tri * Math.sin(b) / (111.0 * Math.cos(Math.toRadians(lat)));
        int angle = (int) ((phase < 0.5 ? num(v, "bearing") : num(v, "bearing") + 180) % 360);
        int sp = (int) speed + (int) Math.floorMod(t, 7) - 3;
        return new Pt(t, lat + dLat, lng + dLng, sp, 1, angle);
    }

    static JsonObject liveState(FleetServer s, JsonObject v) {
        long seen = lastSeen(v);
        Pt p = livePoint(v, seen);
        JsonObject o = new JsonObject();
        JsonArray loc = new JsonArray();
        loc.add(p.lng);
        loc.add(p.lat);
        o.add("last_location", loc);
        o.addProperty("lat", p.lat);
        o.addProperty("lng", p.lng);
        o.addProperty("engine", p.ign);
        o.addProperty("ignition", p.ign);
        o.addProperty("movement", p.speed > 0 ? 1 : 0);
        o.addProperty("last_speed", p.speed);
        o.addProperty("last_known_time", seen);
        o.addProperty("angle", p.angle);
        o.addProperty("stateChange", stateChange(s, v));
        o.addProperty("vtype", str(v, "vtype"));
        o.addProperty("vehicle", str(v, "vehicle"));
        o.addProperty("name", str(v, "name"));
        o.addProperty("carId", num(v, "carId"));
        return o;
    }

    /** The last time the ignition changed, from the vehicle's own track. */
    static long stateChange(FleetServer s, JsonObject v) {
        long seen = lastSeen(v);
        for (long d = dayStart(seen), n = 0; n < 3; n++, d -= 86400) {
            List<Pt> pts = dayTrack(s, v, d);
            for (int i = pts.size() - 1; i > 0; i--) {
                if (pts.get(i).ign != pts.get(i - 1).ign) return pts.get(i).time;
            }
        }
        return dayStart(seen);
    }

    static JsonObject tick(JsonObject v) {
        Pt p = livePoint(v, lastSeen(v));
        JsonObject o = pointJson(p, true);
        o.addProperty("angle", p.angle);
        return o;
    }

    // ------------------------------------------------------------------ the track model

    /** One device report. */
    static final class Pt {
        final long time;
        final double lat, lng;
        final int speed, ign, angle;

        Pt(long time, double lat, double lng, int speed, int ign, int angle) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.ign = ign;
            this.angle = angle;
        }
    }

    /** One drive: a run of ignition-on reports up to the report that turns it off. */
    static final class Trip {
        final JsonObject vehicle;
        final List<Pt> pts;
        final long start, end;
        final double distance;
        final int top;
        final boolean live;

        Trip(JsonObject vehicle, List<Pt> pts, boolean live) {
            this.vehicle = vehicle;
            this.pts = pts;
            this.live = live;
            this.start = pts.get(0).time;
            this.end = pts.get(pts.size() - 1).time;
            double d = 0;
            int t = 0;
            for (int i = 0; i < pts.size(); i++) {
                if (i > 0) d += km(pts.get(i - 1).lat, pts.get(i - 1).lng, pts.get(i).lat, pts.get(i).lng);
                t = Math.max(t, pts.get(i).speed);
            }
            this.distance = d;
            this.top = t;
        }

        long duration() {
            return end - start;
        }

        int avg() {
            return duration() > 0 ? (int) Math.round(distance / (duration() / 3600.0)) : 0;
        }

        String id() {
            return "t" + str(vehicle, "carId") + "-" + start;
        }

        Pt first() {
            return pts.get(0);
        }

        Pt last() {
            return pts.get(pts.size() - 1);
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static long dayStart(long t) {
        return Instant.ofEpochSecond(t).atZone(IST).toLocalDate().atStartOfDay(IST).toEpochSecond();
    }

    /** "c20261215" or "20261215" (an IST day) to its start; anything else: today. */
    static long parseDay(String day) {
        if (day != null) {
            String d = day.trim().replaceAll("[^0-9]", "");
            if (d.length() == 8) {
                try {
                    return LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(IST).toEpochSecond();
                } catch (Exception ignored) {
                    // falls through to today
                }
            }
        }
        return dayStart(now());
    }

    /** The unpadded "dMMyyyy" day key the statistics screens compare. */
    static String dayKey(long t) {
        return DateTimeFormatter.ofPattern("dMMyyyy", Locale.ENGLISH).withZone(IST).format(Instant.ofEpochSecond(t));
    }

    static int yyyymmdd(long t) {
        return Integer.parseInt(DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ENGLISH).withZone(IST).format(Instant.ofEpochSecond(t)));
    }

    /** [start, end] epoch seconds from two fields; missing ones give the last `days` days to now. */
    static long[] range(String start, String end, int days) {
        long e = parseLong(end, now());
        long st = parseLong(start, dayStart(e) - (days - 1) * 86400L);
        if (st > 100000000000L) st /= 1000;
        if (e > 100000000000L) e /= 1000;
        return new long[]{st, e};
    }

    static long parseLong(String s, long dflt) {
        if (s == null) return dflt;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static JsonObject plan(FleetServer s, JsonObject v) {
        JsonObject plans = s.data.has("trackPlans") ? s.data.getAsJsonObject("trackPlans") : new JsonObject();
        JsonElement p = plans.get(str(v, "carId"));
        if (p != null && p.isJsonObject()) return p.getAsJsonObject();
        // A vehicle without a plan (added later): two rounds to places near its position.
        double lat = dbl(v, "lat"), lng = dbl(v, "lng");
        JsonObject d = new JsonObject();
        d.addProperty("home", String.format(Locale.ENGLISH, "%.4f, %.4f", lat, lng));
        JsonArray rounds = new JsonArray();
        rounds.add(round("07:00", "Nearby market", lat + 0.030, lng + 0.025, 20, 60, 20));
        rounds.add(round("17:30", "Nearby office", lat - 0.025, lng + 0.035, 25, 45, 25));
        d.add("rounds", rounds);
        return d;
    }

    private static JsonObject round(String at, String to, double lat, double lng, int out, int stay, int back) {
        JsonObject o = new JsonObject();
        o.addProperty("at", at);
        o.addProperty("to", to);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        o.addProperty("out", out);
        o.addProperty("stay", stay);
        o.addProperty("back", back);
        return o;
    }

    /**
     * The vehicle's reports of one IST day (d0 = its start), up to its last report. Rounds that
     * would not be finished by then are left out, so the day ends where data "vehicles" places it.
     */
    static List<Pt> dayTrack(FleetServer s, JsonObject v, long d0) {
        List<Pt> out = new ArrayList<>();
        long seen = lastSeen(v);
        long cap = Math.min(d0 + 86400, seen + 1);
        if (cap <= d0) return out;
        long installed = num(v, "installed");
        if (installed > 0 && d0 + 86400 <= installed) return out;
        boolean live = moving(v) && seen >= d0 && seen < d0 + 86400;
        long liveFrom = live ? Math.max(d0, seen - 900) : cap;
        long k = Math.floorDiv(d0, 86400);
        long id = num(v, "carId");
        int shift = (int) Math.floorMod(k * 7 + id, 11) - 5;
        double f = 0.92 + Math.floorMod(k * 13 + id, 17) / 100.0;
        double[] home = {dbl(v, "lat"), dbl(v, "lng")};
        long t = d0;
        JsonObject plan = plan(s, v);
        JsonArray rounds = plan.has("rounds") ? plan.getAsJsonArray("rounds") : new JsonArray();
        for (JsonElement re : rounds) {
            JsonObject ro = re.getAsJsonObject();
            String[] hm = str(ro, "at").split(":");
            long ts = d0 + (Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1]) + shift) * 60;
            long out1 = Math.round(num(ro, "out") * 60 * f);
            long stay = num(ro, "stay") * 60;
            long back = Math.round(num(ro, "back") * 60 * f);
            if (ts < t || ts + out1 + stay + back >= liveFrom) continue;
            double[] to = {dbl(ro, "lat"), dbl(ro, "lng")};
            parked(out, home, t, ts);
            drive(out, home, to, ts, out1, 1);
            parked(out, to, ts + out1 + 600, ts + out1 + stay);
            drive(out, to, home, ts + out1 + stay, back, -1);
            t = ts + out1 + stay + back + 600;
        }
        parked(out, home, t, liveFrom);
        if (live) {
            for (long tt = liveFrom; tt < seen; tt += 30) out.add(livePoint(v, tt));
            out.add(livePoint(v, seen));
        } else if (seen < d0 + 86400 && (out.isEmpty() || out.get(out.size() - 1).time < seen)) {
            out.add(new Pt(seen, home[0], home[1], 0, 0, 0));
        }
        return out;
    }

    private static void parked(List<Pt> out, double[] at, long from, long to) {
        for (long tt = from; tt < to; tt += 600) out.add(new Pt(tt, at[0], at[1], 0, 0, 0));
    }

    /** A drive from a to b over dur seconds, a report every 30 s, speeding up and slowing down. */
    private static void drive(List<Pt> out, double[] a, double[] b, long ts, long dur, int side) {
        double midLat = (a[0] + b[0]) / 2 - side * (b[1] - a[1]) * 0.08;
        double midLng = (a[1] + b[1]) / 2 + side * (b[0] - a[0]) * 0.08;
        double[][] path = {a, {midLat, midLng}, b};
        double l1 = km(a[0], a[1], midLat, midLng), l2 = km(midLat, midLng, b[0], b[1]);
        double len = l1 + l2;
        if (dur <= 0) return;
        double avg = len / (dur / 3600.0);
        for (long tt = ts; ; tt += 30) {
            if (tt > ts + dur) tt = ts + dur;
            double fr = (tt - ts) / (double) dur;
            double p = (1 - Math.cos(Math.PI * fr)) / 2 * len;
            int seg = p <= l1 ? 0 : 1;
            double segFr = seg == 0 ? (l1 > 0 ? p / l1 : 0) : (l2 > 0 ? (p - l1) / l2 : 1);
            double[] s0 = path[seg], s1 = path[seg + 1];
            double lat = s0[0] + (s1[0] - s0[0]) * segFr;
            double lng = s0[1] + (s1[1] - s0[1]) * segFr;
            int speed = (int) Math.round(avg * Math.PI / 2 * Math.sin(Math.PI * fr));
            int angle = (int) Math.round((Math.toDegrees(Math.atan2(
                    (s1[1] - s0[1]) * Math.cos(Math.toRadians(s0[0])), s1[0] - s0[0])) + 360) % 360);
            boolean end = tt == ts + dur;
            out.add(new Pt(tt, lat, lng, end ? 0 : speed, end ? 0 : 1, angle));
            if (end) break;
        }
    }

    /** The reports of [from, to] (epoch seconds), oldest first. */
    static List<Pt> track(FleetServer s, JsonObject v, long from, long to) {
        List<Pt> out = new ArrayList<>();
        if (to < from) return out;
        for (long d = dayStart(from); d <= to; d += 86400) {
            for (Pt p : dayTrack(s, v, d)) if (p.time >= from && p.time <= to) out.add(p);
        }
        return out;
    }

    /** The drives that start in [from, to]; a drive still going at the last report is live. */
    static List<Trip> trips(FleetServer s, JsonObject v, long from, long to) {
        List<Trip> out = new ArrayList<>();
        if (to < from) return out;
        long last = Math.min(to, lastSeen(v));
        List<Pt> pts = track(s, v, dayStart(from), Math.min(dayStart(last) + 86399, lastSeen(v)));
        List<Pt> run = null;
        for (int i = 0; i < pts.size(); i++) {
            Pt p = pts.get(i);
            if (p.ign == 1) {
                if (run == null) run = new ArrayList<>();
                run.add(p);
            } else if (run != null) {
                run.add(p);
                if (run.size() > 1 && run.get(0).time >= from && run.get(0).time <= to) out.add(new Trip(v, run, false));
                run = null;
            }
        }
        if (run != null && run.size() > 1 && run.get(0).time >= from && run.get(0).time <= to) out.add(new Trip(v, run, true));
        return out;
    }

    static Trip tripById(FleetServer s, String id) {
        if (id == null || !id.matches("t\\d+-\\d+")) return null;
        String[] p = id.substring(1).split("-");
        JsonObject v = vehicle(s, p[0]);
        if (v == null) return null;
        long start = Long.parseLong(p[1]);
        for (Trip t : trips(s, v, start, start)) return t;
        return null;
    }

    /** Per-day rows {date:"dMMyyyy", time, distance, original_distance, duration} for [from, to]. */
    static JsonArray dayStats(FleetServer s, JsonObject v, long from, long to, boolean withVehicle) {
        JsonArray out = new JsonArray();
        long end = Math.min(to, now());
        for (long d = dayStart(from); d <= end; d += 86400) {
            List<Trip> ts = trips(s, v, Math.max(d, from), Math.min(d + 86399, to));
            double dist = 0;
            long dur = 0;
            for (Trip t : ts) {
                dist += t.distance;
                dur += t.duration();
            }
            JsonObject o = new JsonObject();
            o.addProperty("date", dayKey(d));
            o.addProperty("time", String.valueOf(ts.isEmpty() ? Math.max(d, from) : ts.get(0).start));
            o.addProperty("distance", round2(dist));
            o.addProperty("original_distance", round2(dist));
            o.addProperty("duration", dur);
            if (withVehicle) {
                o.addProperty("carId", num(v, "carId"));
                o.addProperty("vehicleNumber", str(v, "vehicle"));
            }
            out.add(o);
        }
        return out;
    }

    static JsonObject pointJson(Pt p, boolean events) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p.lat);
        o.addProperty("lng", p.lng);
        o.addProperty("time", p.time);
        o.addProperty("speed", p.speed);
        o.addProperty("angle", p.angle);
        if (events) {
            JsonObject e = new JsonObject();
            e.addProperty("239", p.ign);
            e.addProperty("240", p.speed > 0 ? 1 : 0);
            e.addProperty("din1", p.ign);
            e.addProperty("din2", 0);
            e.addProperty("din3", 0);
            e.addProperty("ain1", 0);
            e.addProperty("ain2", 0);
            o.add("events", e);
        }
        return o;
    }

    static JsonArray points(List<Pt> pts, boolean events) {
        JsonArray a = new JsonArray();
        for (Pt p : pts) a.add(pointJson(p, events));
        return a;
    }

    /** A readable name for a point: the vehicle's home or a planned place within 500 m. */
    static String placeName(FleetServer s, JsonObject v, double lat, double lng) {
        JsonObject plan = plan(s, v);
        if (km(lat, lng, dbl(v, "lat"), dbl(v, "lng")) < 0.5 && plan.has("home")) return str(plan, "home");
        if (plan.has("rounds")) {
            for (JsonElement e : plan.getAsJsonArray("rounds")) {
                JsonObject ro = e.getAsJsonObject();
                if (km(lat, lng, dbl(ro, "lat"), dbl(ro, "lng")) < 0.5) return str(ro, "to");
            }
        }
        return String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lng);
    }

    static double mileage(JsonObject v) {
        try {
            double m = Double.parseDouble(str(v, "mileage"));
            return m > 0 ? m : 15;
        } catch (Exception e) {
            return 15;
        }
    }
}
