/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's dashboard and the screens
 * around it (vehicle lists, bird view, adding a vehicle by QR code, demo-account vehicles, RC,
 * challan and FASTag look-ups, OBD readings), answered from FleetServer.data.
 * Helpers (accounts, vehicles, now) are AccountRoutes'.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.server.AccountRoutes.accountFor;
import static standin.server.AccountRoutes.array;
import static standin.server.AccountRoutes.denied;
import static standin.server.AccountRoutes.error;
import static standin.server.AccountRoutes.fleet;
import static standin.server.AccountRoutes.lastSeen;
import static standin.server.AccountRoutes.normPlate;
import static standin.server.AccountRoutes.now;
import static standin.server.AccountRoutes.num;
import static standin.server.AccountRoutes.dbl;
import static standin.server.AccountRoutes.str;

final class DashboardRoutes {
    private DashboardRoutes() {
    }

    static void register(FleetServer s) {
        // --- dashboard map: last_location is [lng, lat] here (Dashboard reads index 1 as lat) ---
        s.route("getallvehiclelocation2", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("carId", num(v, "carId"));
                o.addProperty("vehicle", str(v, "vehicle"));
                o.addProperty("vtype", str(v, "vtype"));
                o.addProperty("name", str(v, "name"));
                o.addProperty("mobile", str(v, "mobile"));
                o.addProperty("lic_exp", num(v, "lic_exp"));
                o.add("last_location", position(v, true));
                o.addProperty("last_known_time", lastSeen(v));
                o.addProperty("ignition", ignition(v));
                o.addProperty("speed", speed(v));
                out.add(o);
            }
            JsonObject o = FleetServer.ok("");
            o.add("output", out);
            return o;
        });

        // --- vehicle list (polled): last_location is [lat, lng] here (VehicleModel reads index 0 as lat) ---
        s.route("all5", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject o = FleetServer.ok("");
            o.add("output", vehicleList(s, r));
            return o;
        });
        s.route("all1", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject data = new JsonObject();
            data.addProperty("token", r.token());
            data.add("output", vehicleList(s, r));
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });

        // --- bird view: the list once (birdview3), then positions (birdview4) ---
        s.route("birdview3", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("carId", num(v, "carId"));
                o.addProperty("name", str(v, "name"));
                o.addProperty("vehicle", str(v, "vehicle"));
                o.addProperty("vtype", str(v, "vtype"));
                o.addProperty("last_known_time", lastSeen(v));
                o.add("last_location", position(v, true));
                o.addProperty("ignition", ignition(v));
                o.addProperty("last_speed", speed(v));
                o.addProperty("movement", speed(v) > 0 ? 1 : 0);
                out.add(o);
            }
            return dataOutput(r, out);
        });
        s.route("birdview4", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonArray out = new JsonArray();
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                JsonObject v = e.getAsJsonObject();
                if (!v.has("lat")) continue;
                JsonObject pos = new JsonObject();
                pos.addProperty("time", lastSeen(v));
                pos.addProperty("lat", dbl(v, "lat"));
                pos.addProperty("lng", dbl(v, "lng"));
                pos.addProperty("speed", speed(v));
                JsonObject events = new JsonObject();
                events.addProperty("239", ignition(v));
                events.addProperty("240", speed(v) > 0 ? 1 : 0);
                pos.add("events", events);
                JsonObject o = new JsonObject();
                o.addProperty("_id", num(v, "carId"));
                o.add("carId", pos);
                out.add(o);
            }
            return dataOutput(r, out);
        });

        // --- app version (same numbers as db_checkAndvehicleDetails' minAppVersion) ---
        s.route("app/checkforupdate", r -> {
            JsonObject ver = s.data.getAsJsonObject("minAppVersion");
            JsonObject o = FleetServer.ok("");
            o.addProperty("version", num(ver, "latest_version"));
            o.addProperty("desc", str(ver, "desc"));
            o.addProperty("is_skipable", str(ver, "is_skipable"));
            return o;
        });

        // --- survey ---
        s.route("api/fetchUserFeedback", r -> {
            JsonObject fb = s.data.getAsJsonObject("feedback");
            String acckey = str(accountFor(s, r), "acckey");
            boolean answered = false;
            for (JsonElement e : array(fb, "answers")) {
                if (str(e.getAsJsonObject(), "key").equals(acckey)) answered = true;
            }
            JsonObject o = new JsonObject();
            JsonObject data = new JsonObject();
            if (answered) {
                o.addProperty("status", "submitted");
                o.addProperty("message", "Feedback already submitted");
            } else {
                o.addProperty("status", "not subbmitted");
                o.addProperty("message", "");
                data.addProperty("qus", str(fb, "qus"));
                data.add("ans", array(fb, "ans").deepCopy());
            }
            o.add("data", data);
            return o;
        });
        s.route("api/submitUserFeedback", r -> {
            JsonObject fb = s.data.getAsJsonObject("feedback");
            JsonObject a = new JsonObject();
            a.addProperty("key", str(accountFor(s, r), "acckey"));
            a.addProperty("email", r.get("email"));
            a.addProperty("answer", r.get("answer"));
            a.addProperty("time", now());
            array(fb, "answers").add(a);
            return FleetServer.ok("Feedback submitted");
        });

        // --- subscription message dismissed: the cars' concern flag is set ---
        s.route("api/updateSubscriptionDialogdismiss", r -> {
            for (JsonElement e : fleet(s, accountFor(s, r))) e.getAsJsonObject().addProperty("concern", "yes");
            return FleetServer.ok("Dialog dismissed");
        });

        // --- expense totals (spending: every type but 0, earnings) from data.expenses ---
        s.route("api/totalExpenceManager", r -> {
            long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            long today = 0, yesterday = 0, week = 0;
            if (s.data.has("expenses") && s.data.get("expenses").isJsonArray()) {
                for (JsonElement e : s.data.getAsJsonArray("expenses")) {
                    JsonObject x = e.getAsJsonObject();
                    if ("0".equals(str(x, "type"))) continue;
                    long t = num(x, "time");
                    if (t > 100000000000L) t /= 1000;
                    long amount = Math.round(dbl(x, "amount"));
                    if (t >= dayStart) today += amount;
                    else if (t >= dayStart - 86400) yesterday += amount;
                    if (t >= dayStart - 6 * 86400L) week += amount;
                }
            }
            JsonObject o = FleetServer.ok("");
            o.addProperty("todayExpence", today);
            o.addProperty("yesterdayExpence", yesterday);
            o.addProperty("last7daysExpence", week);
            return o;
        });

        // --- demo accounts: sign-up coins, RC-looked-up vehicles ---
        s.route("creditSignpCoin", r -> {
            JsonObject acc = accountFor(s, r);
            if ("yes".equals(str(acc, "isCoinsCredited"))) return error("Coins already credited");
            acc.addProperty("coins", num(acc, "coins") + 1000);
            acc.addProperty("isCoinsCredited", "yes");
            return FleetServer.ok("1000 coins credited");
        });
        s.route("api/featchDemoVehicleRcInfo", r -> {
            String acckey = str(accountFor(s, r), "acckey");
            JsonArray out = new JsonArray();
            for (JsonElement e : array(s.data, "demoVehicles")) {
                JsonObject d = e.getAsJsonObject();
                if (!str(d, "acckey").equals(acckey)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("carId", num(d, "carId"));
                o.addProperty("vehicle", str(d, "vehicle"));
                o.addProperty("vtype", str(d, "vtype"));
                out.add(o);
            }
            JsonObject o = FleetServer.ok("");
            o.add("response", out);
            return o;
        });
        s.route("api/openAppRcDetails", r -> {
            String acckey = str(accountFor(s, r), "acckey");
            String plate = normPlate(r.get("vehicleNo"));
            JsonObject rc = rcRecord(s, plate);
            JsonObject o = FleetServer.ok("");
            JsonObject data = new JsonObject();
            if (rc == null) {
                o.addProperty("response", "vehicle not found");
                data.addProperty("code", 404);
                data.addProperty("message", "No RC record found");
            } else {
                boolean exists = false;
                for (JsonElement e : array(s.data, "demoVehicles")) {
                    JsonObject d = e.getAsJsonObject();
                    if (str(d, "acckey").equals(acckey) && normPlate(str(d, "vehicle")).equals(plate)) exists = true;
                }
                if (!exists) {
                    JsonObject d = new JsonObject();
                    d.addProperty("carId", s.nextId());
                    d.addProperty("acckey", acckey);
                    d.addProperty("vehicle", plate);
                    d.addProperty("vtype", vtypeOf(str(rc, "class")));
                    array(s.data, "demoVehicles").add(d);
                }
                o.addProperty("response", exists ? "vehicle exists" : "vehicle added");
                data.addProperty("code", 200);
                data.addProperty("message", "Success");
                data.add("response", rcOut(rc));
            }
            o.add("data", data);
            return o;
        });

        // --- RC details: DB_API once saved for the car, else RTO_API from the registry ---
        s.route("api/newRcDetails", r -> {
            String carId = r.get("carId");
            String plate = normPlate(r.get("vehicleNo"));
            for (JsonElement e : array(s.data, "savedRcInfo")) {
                JsonObject saved = e.getAsJsonObject();
                if (str(saved, "carId").equals(carId) && normPlate(str(saved, "license_plate")).equals(plate)) {
                    JsonObject o = FleetServer.ok("");
                    o.addProperty("responseStatus", "DB_API");
                    JsonArray list = new JsonArray();
                    list.add(saved.deepCopy());
                    o.add("data", list);
                    return o;
                }
            }
            JsonObject rc = rcRecord(s, plate);
            JsonObject data = new JsonObject();
            if (rc == null) {
                data.addProperty("code", 404);
                data.addProperty("message", "No RC record found");
            } else {
                JsonObject saved = rcOut(rc);
                saved.addProperty("carId", carId);
                array(s.data, "savedRcInfo").add(saved);
                data.addProperty("code", 200);
                data.addProperty("message", "Success");
                data.add("response", rcOut(rc));
            }
            JsonObject o = FleetServer.ok("");
            o.addProperty("responseStatus", "RTO_API");
            o.add("data", data);
            return o;
        });
        s.route("vehicleinfomin2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject rc = rcRecord(s, normPlate(r.get("vehicleId")));
            JsonObject data = new JsonObject();
            if (rc == null) {
                JsonObject none = new JsonObject();
                none.addProperty("isValid", "No");
                none.addProperty("license_plate", normPlate(r.get("vehicleId")));
                data.add("response", none);
            } else {
                data.add("response", rcOut(rc));
            }
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });
        s.route("api/saveVehInfo", r -> {
            String plate = normPlate(r.get("vehNo"));
            for (JsonElement e : array(s.data, "savedRcInfo")) {
                if (normPlate(str(e.getAsJsonObject(), "license_plate")).equals(plate)) {
                    JsonObject o = FleetServer.ok("Vehicle Information Already Exist");
                    o.addProperty("status", "warning");
                    return o;
                }
            }
            return FleetServer.ok("Vehicle number saved");
        });
        s.route("api/sVehInfo", r -> {
            JsonObject rec = new JsonObject();
            for (java.util.Map.Entry<String, String> f : r.form.entrySet()) rec.addProperty(f.getKey(), f.getValue());
            array(s.data, "savedRcInfo").add(rec);
            return FleetServer.ok("RC information saved");
        });
        s.route("api/saveFastagInfo", r -> {
            JsonObject rec = new JsonObject();
            for (java.util.Map.Entry<String, String> f : r.form.entrySet()) rec.addProperty(f.getKey(), f.getValue());
            array(s.data, "savedFastagInfo").add(rec);
            return FleetServer.ok("FASTag information saved");
        });
        s.route("api/removevehicle", r -> {
            String acckey = str(accountFor(s, r), "acckey");
            String plate = normPlate(r.get("vehNo"));
            JsonArray list = array(s.data, "demoVehicles");
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject d = list.get(i).getAsJsonObject();
                if (str(d, "acckey").equals(acckey) && normPlate(str(d, "vehicle")).equals(plate)) {
                    list.remove(i);
                    return FleetServer.ok("Vehicle removed");
                }
            }
            return error("Vehicle not found");
        });

        // --- challans by vehicle number ---
        s.route("api/rcVerificationInfo", r -> {
            String plate = normPlate(r.get("vehicleNo"));
            JsonArray list = new JsonArray();
            JsonObject challans = s.data.getAsJsonObject("challans");
            if (challans != null && challans.has(plate)) list = challans.getAsJsonArray(plate).deepCopy();
            JsonObject resp = new JsonObject();
            resp.addProperty("vehicleId", plate);
            resp.addProperty("total", String.valueOf(list.size()));
            resp.addProperty("challanDetails", list.size() == 0 ? "No challans found" : list.size() + " challans found");
            resp.add("challans", list);
            JsonObject item = new JsonObject();
            item.add("response", resp);
            JsonArray data = new JsonArray();
            data.add(item);
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });

        // --- FASTag by vehicle number ---
        s.route("fastaginfo2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            String plate = normPlate(r.get("vehicleId"));
            JsonObject tags = s.data.getAsJsonObject("fastags");
            JsonObject resp;
            if (tags != null && tags.has(plate)) {
                resp = tags.getAsJsonObject(plate).deepCopy();
            } else {
                resp = new JsonObject();
                resp.addProperty("isValid", "No");
                resp.addProperty("reason", "No FASTag linked to this vehicle");
                resp.addProperty("vehicle_number", plate);
            }
            JsonObject data = new JsonObject();
            data.add("response", resp);
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });

        // --- add a vehicle with the device's QR code ---
        s.route("api/getQrcodeState2", r -> {
            JsonObject qr = qrCode(s, r.get("code"));
            if (qr == null) return qrMissing();
            JsonObject data = new JsonObject();
            data.addProperty("status", str(qr, "status"));
            data.addProperty("remark", str(qr, "remark"));
            data.addProperty("plan", num(qr, "plan"));
            data.addProperty("carId", str(qr, "carId"));
            data.addProperty("carID", str(qr, "carId"));
            data.addProperty("acctype", str(qr, "acctype"));
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });
        s.route("api/addvehicleusingcode", r -> {
            JsonObject qr = qrCode(s, r.get("code"));
            if (qr == null) return error("Invalid device code");
            if (!"available".equals(str(qr, "status"))) return error("This device is already added to a vehicle");
            String plate = normPlate(r.get("vno"));
            if (plate.isEmpty()) return error("Vehicle number is required");
            if (AccountRoutes.vehicleByPlate(s, plate) != null) return error("Vehicle already exists");
            JsonObject acc = accountFor(s, r);
            int carId = s.nextId();
            String vtype = r.get("vtype") == null ? "car" : r.get("vtype").trim().toLowerCase();
            JsonObject v = new JsonObject();
            v.addProperty("carId", carId);
            v.addProperty("vehicle", plate);
            v.addProperty("name", str(acc, "name"));
            v.addProperty("type", vtype);
            v.addProperty("vtype", vtype);
            v.addProperty("model", "");
            v.addProperty("imei", "8600000000" + carId);
            v.addProperty("mobile", "55501" + carId);
            v.addProperty("speed", 0);
            v.addProperty("ignition", 0);
            v.addProperty("status", "na");
            v.addProperty("amc_status", "active");
            v.addProperty("sub_status", "inactive");
            v.addProperty("mileage", "0");
            v.addProperty("plan", "");
            v.addProperty("concern", "no");
            v.addProperty("installed", now());
            // A new vehicle has no licence and no AMC yet: the app goes on to buy a plan for it.
            long plan = 0;
            fleet(s, acc).add(v);
            qr.addProperty("status", "done");
            qr.addProperty("carId", String.valueOf(carId));
            qr.addProperty("plan", 0);
            qr.addProperty("remark", "sim SIM-" + carId);
            JsonObject data = new JsonObject();
            data.addProperty("carid", String.valueOf(carId));
            data.addProperty("carId", String.valueOf(carId));
            data.addProperty("carID", String.valueOf(carId));
            data.addProperty("plan", plan);
            data.addProperty("accountType", str(acc, "accountType"));
            JsonObject o = FleetServer.ok("Vehicle added");
            o.add("data", data);
            return o;
        });
        s.route("api/fetchTrackxPrice", r -> {
            JsonObject o = FleetServer.ok("");
            o.addProperty("isTrackx", str(s.data, "isTrackx"));
            o.add("data", array(s.data, "trackxPlans").deepCopy());
            return o;
        });

        // --- OBD readings of the vehicle whose device number is `mobile` ---
        s.route("newmap2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject v = null;
            for (JsonElement e : fleet(s, accountFor(s, r))) {
                if (str(e.getAsJsonObject(), "mobile").equals(r.get("mobile"))) v = e.getAsJsonObject();
            }
            if (v == null) return error("Vehicle not found");
            int ign = ignition(v);
            int speed = speed(v);
            JsonObject ev = new JsonObject();
            ev.addProperty("30", 0);
            ev.addProperty("31", ign == 1 ? 20 + speed / 2 : 0);
            ev.addProperty("32", ign == 1 ? (int) num(v, "engine_temp") : 30);
            ev.addProperty("36", ign == 1 ? 800 + speed * 35 : 0);
            ev.addProperty("41", ign == 1 ? 10 + speed / 3 : 0);
            ev.addProperty("48", (int) num(v, "fuel_level"));
            ev.addProperty("39", 31);
            ev.addProperty("58", ign == 1 ? (int) num(v, "engine_temp") + 6 : 30);
            ev.addProperty("60", ign == 1 ? speed / 5 + 1 : 0);
            ev.addProperty("239", ign);
            JsonObject out = new JsonObject();
            out.addProperty("time", lastSeen(v));
            out.add("events", ev);
            return dataOutput(r, out);
        });
    }

    private static JsonObject qrMissing() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "UID Not Available");
        o.addProperty("message", "UID Not Available");
        return o;
    }

    private static JsonObject dataOutput(Req r, JsonElement out) {
        JsonObject data = new JsonObject();
        data.addProperty("token", r.token());
        data.add("output", out);
        JsonObject o = FleetServer.ok("");
        o.add("data", data);
        return o;
    }

    /** The vehicles as VehicleModel reads them (all5, all1). */
    private static JsonArray vehicleList(FleetServer s, Req r) {
        JsonObject acc = accountFor(s, r);
        JsonArray fl = fleet(s, acc);
        int active = 0;
        for (JsonElement e : fl) if (ignition(e.getAsJsonObject()) == 1) active++;
        JsonArray out = new JsonArray();
        for (JsonElement e : fl) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("carId", str(v, "carId"));
            o.addProperty("vehicle", str(v, "vehicle"));
            o.addProperty("vtype", str(v, "vtype"));
            o.addProperty("name", str(v, "name"));
            o.addProperty("org", str(acc, "acckey"));
            o.add("last_location", position(v, false));
            if (v.has("lat")) {
                o.addProperty("lat", dbl(v, "lat"));
                o.addProperty("lon", dbl(v, "lng"));
            }
            o.addProperty("last_known_time", String.valueOf(lastSeen(v)));
            o.addProperty("ignition", ignition(v));
            o.addProperty("mileage", num(v, "mileage"));
            o.addProperty("status", ignition(v) == 1 ? "active" : "inactive");
            o.addProperty("statechange", String.valueOf(lastSeen(v)));
            // a shared trip running (1) and its type, as trip sharing (OwnerToolRoutes) sets them
            o.addProperty("share_trip", v.has("share_trip") ? num(v, "share_trip") : 0);
            o.addProperty("st_type", str(v, "st_type"));
            o.addProperty("alluser", fl.size());
            o.addProperty("allactiveuser", active);
            o.addProperty("allinactiveuser", fl.size() - active);
            out.add(o);
        }
        return out;
    }

    /** [lng, lat] when lngFirst, else [lat, lng]; JSON null when the vehicle has never reported. */
    private static JsonElement position(JsonObject v, boolean lngFirst) {
        if (!v.has("lat") || !v.has("lng")) return com.google.gson.JsonNull.INSTANCE;
        JsonArray a = new JsonArray();
        a.add(lngFirst ? dbl(v, "lng") : dbl(v, "lat"));
        a.add(lngFirst ? dbl(v, "lat") : dbl(v, "lng"));
        return a;
    }

    /** Ignition 1/0 as the device last reported it; a report older than an hour reads off. */
    private static int ignition(JsonObject v) {
        return num(v, "ignition") == 1 && num(v, "lastSeenAgo") <= 3600 ? 1 : 0;
    }

    private static int speed(JsonObject v) {
        return ignition(v) == 1 ? (int) num(v, "speed") : 0;
    }

    private static JsonObject qrCode(FleetServer s, String code) {
        if (code == null) return null;
        for (JsonElement e : array(s.data, "qrCodes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject rcRecord(FleetServer s, String plate) {
        for (JsonElement e : array(s.data, "rcRegistry")) {
            if (normPlate(str(e.getAsJsonObject(), "license_plate")).equals(plate)) return e.getAsJsonObject();
        }
        return null;
    }

    /** One RC record with both the raw-parser key "class" and the model key "vehClass". */
    private static JsonObject rcOut(JsonObject rc) {
        JsonObject o = rc.deepCopy();
        o.addProperty("vehClass", str(rc, "class"));
        return o;
    }

    private static String vtypeOf(String rcClass) {
        String c = rcClass.toLowerCase();
        if (c.contains("cycle") || c.contains("scooter") || c.contains("2w")) return "bike";
        if (c.contains("goods") || c.contains("hgv") || c.contains("truck")) return "truck";
        if (c.contains("bus")) return "bus";
        if (c.contains("tractor")) return "tractor";
        return "car";
    }
}
