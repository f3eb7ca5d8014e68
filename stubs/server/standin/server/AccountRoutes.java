/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's start, sign-in, sign-up,
 * account, profile settings, contact verification, documents, addresses and assistant-log screens,
 * answered from FleetServer.data.
 * It also holds the small account and vehicle helpers that DashboardRoutes uses.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes {
    private AccountRoutes() {
    }

    /** Uploaded files by their stored name, served back at "uploads/NAME". */
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    static void register(FleetServer s) {
        // --- sign-in and sign-up ---
        s.route("signinbypass2", r -> {
            String email = lower(r.get("email"));
            JsonObject acc = findAccount(s, "email", email);
            if (acc == null || !str(acc, "password").equals(r.get("password"))) {
                return error("Invalid email or password");
            }
            return signinReply(s, acc);
        });
        s.route("signinbyotp2", r -> {
            JsonObject acc = findAccount(s, "phone", r.get("phone"));
            if (acc == null) return error("User not found");
            return signinReply(s, acc);
        });
        s.route("app/mobilesigninverify", r -> {
            String mobile = r.get("mobile");
            JsonObject o = FleetServer.ok("OTP sent to " + mobile);
            String otp = FleetServer.otp();
            o.addProperty("otp", otp);
            o.addProperty("OTP", otp);
            o.addProperty("account", findAccount(s, "phone", mobile) != null ? "old" : "new");
            return o;
        });
        s.route("app/mobilesignupverify", r -> {
            String mobile = r.get("mobile");
            if (findAccount(s, "phone", mobile) != null) return error("Mobile number already registered");
            JsonObject o = FleetServer.ok("OTP sent to " + mobile);
            String otp = FleetServer.otp();
            o.addProperty("otp", otp);
            o.addProperty("OTP", otp);
            o.addProperty("account", "new");
            return o;
        });
        s.route("app/register", r -> {
            String email = lower(r.get("email"));
            String phone = r.get("phone");
            if (email.isEmpty() || phone == null || phone.isEmpty()) return error("Name, email and phone are required");
            if (findAccount(s, "email", email) != null) return error("Email already registered");
            if (findAccount(s, "phone", phone) != null) return error("Mobile number already registered");
            JsonObject acc = new JsonObject();
            acc.addProperty("acckey", "ACC-" + s.nextId());
            acc.addProperty("name", r.get("name") == null ? "" : r.get("name"));
            acc.addProperty("email", email);
            acc.addProperty("phone", phone);
            acc.addProperty("password", r.get("password") == null ? "" : r.get("password"));
            acc.addProperty("token", "tok-" + UUID.randomUUID());
            acc.addProperty("accountType", "GPS");
            acc.addProperty("isPremium", 0);
            acc.addProperty("premiumValidity", 0);
            acc.addProperty("sub_status", "inactive");
            acc.addProperty("actStatus", "Active");
            acc.addProperty("coins", 0);
            acc.addProperty("isCoinsCredited", "no");
            acc.addProperty("regtime", now());
            acc.addProperty("image", "");
            acc.addProperty("isMobileVerified", 1);
            acc.addProperty("isEmailVerified", 0);
            acc.add("deviceTokens", new JsonArray());
            acc.add("vehicles", new JsonArray());
            array(s.data, "newAccounts").add(acc);
            s.tokens.add(str(acc, "token"));
            return FleetServer.ok("Account created");
        });
        s.route("checkemail", r -> {
            JsonObject o = FleetServer.ok("");
            o.addProperty("data", findAccount(s, "email", lower(r.get("email"))) != null ? 1 : 0);
            return o;
        });
        s.route("savereferral", r -> {
            // kept in the same rows as the referrals list (seed-settings.json's "referrals")
            String email = lower(r.get("email"));
            JsonObject who = findAccount(s, "email", email);
            JsonObject ref = new JsonObject();
            ref.addProperty("_id", "ref-" + s.nextId());
            ref.addProperty("refer_by", r.get("referral"));
            ref.addProperty("refer_to", email);
            ref.addProperty("refname", who != null ? str(who, "name") : email);
            String time = r.get("time");
            ref.addProperty("time", time != null && time.matches("\\d+") ? Long.parseLong(time) : now());
            ref.addProperty("level", 0);
            ref.addProperty("device_count", 0);
            array(s.data, "referrals").add(ref);
            return FleetServer.ok("Referral saved");
        });
        s.route("app/resetpassword", r -> {
            JsonObject acc = findAccount(s, "email", lower(r.get("email")));
            if (acc == null) return error("Email not found");
            return FleetServer.ok("Password reset link sent to " + str(acc, "email"));
        });

        // --- device tokens (device limit) ---
        s.route("updatetoken2", r -> {
            JsonObject acc = accountFor(s, r);
            if (acc == null) return error("Account not found");
            addToken(deviceTokens(s, acc), r.get("token"));
            return "success";
        });
        s.route("updatetoken3", r -> {
            JsonObject acc = accountFor(s, r);
            if (acc == null) return error("Account not found");
            JsonArray list = deviceTokens(s, acc);
            String token = r.get("token");
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getAsString().equals(token)) {
                    list.remove(i);
                    break;
                }
            }
            addToken(list, token);
            return "success";
        });
        s.route("updatetoken4", r -> {
            JsonObject acc = accountFor(s, r);
            if (acc == null) return error("Account not found");
            JsonArray list = deviceTokens(s, acc);
            while (list.size() > 0) list.remove(0);
            addToken(list, r.get("token"));
            return "success";
        });
        s.route("removetoken2", r -> {
            JsonObject acc = accountFor(s, r);
            if (acc == null) return error("Account not found");
            JsonArray list = deviceTokens(s, acc);
            String token = r.get("token");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsString().equals(token)) list.remove(i);
            }
            return FleetServer.ok("Token removed");
        });

        // --- start: account state, vehicles and version in one reply ---
        s.route("db_checkAndvehicleDetails", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject acc = accountFor(s, r);
            JsonObject o = FleetServer.ok("");
            o.addProperty("data", r.token());
            JsonObject admin = new JsonObject();
            admin.addProperty("accountType", str(acc, "accountType"));
            admin.addProperty("time", num(acc, "regtime"));
            admin.addProperty("premium", num(acc, "isPremium"));
            admin.addProperty("premiumValidity", num(acc, "premiumValidity"));
            admin.addProperty("sub_status", str(acc, "sub_status"));
            admin.addProperty("actStatus", str(acc, "actStatus"));
            admin.addProperty("coins", num(acc, "coins"));
            admin.addProperty("isCoinsCredited", str(acc, "isCoinsCredited"));
            admin.add("adminAppToken", deviceTokens(s, acc).deepCopy());
            o.add("adminData", admin);
            JsonArray users = new JsonArray();
            for (JsonElement v : fleet(s, acc)) users.add(vehicleDetail(v.getAsJsonObject()));
            o.add("UsersData", users);
            o.add("minAppVersion", s.data.getAsJsonObject("minAppVersion").deepCopy());
            return o;
        });
        s.route("vehicleDetails2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject acc = accountFor(s, r);
            JsonArray out = new JsonArray();
            for (JsonElement v : fleet(s, acc)) out.add(vehicleDetail(v.getAsJsonObject()));
            JsonObject data = new JsonObject();
            data.addProperty("token", r.token());
            data.add("output", out);
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });
        s.route("setlastlogininfo", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject acc = accountFor(s, r);
            JsonObject last = new JsonObject();
            last.addProperty("logtime", r.get("logtime"));
            last.addProperty("version", r.get("version"));
            acc.add("lastLogin", last);
            return FleetServer.ok("Last login saved");
        });

        // --- profile settings ---
        s.route("updatesettings2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject acc = accountFor(s, r);
            JsonObject set = settings(s, acc);
            JsonObject out = new JsonObject();
            out.addProperty("_id", str(acc, "acckey"));
            out.addProperty("phone", str(acc, "phone"));
            out.addProperty("greendrive_notif", str(set, "greendrive_notif"));
            out.addProperty("geofence_notif", str(set, "geofence_notif"));
            out.addProperty("ignition_notif", str(set, "ignition_notif"));
            out.addProperty("image", str(acc, "image"));
            out.addProperty("isMobileVerified", num(acc, "isMobileVerified"));
            out.addProperty("isEmailVerified", num(acc, "isEmailVerified"));
            JsonObject data = new JsonObject();
            data.addProperty("token", r.token());
            data.add("output", out);
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });
        s.route("updatenotificationstate2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject set = settings(s, accountFor(s, r));
            String mode = r.get("mode");
            String state = "1".equals(r.get("state")) ? "1" : "0";
            String key;
            if ("1".equals(mode)) key = "ignition_notif";
            else if ("5".equals(mode)) key = "greendrive_notif";
            else if ("6".equals(mode)) key = "geofence_notif";
            else key = "notif_mode_" + mode;
            set.addProperty(key, state);
            return FleetServer.ok("Notification state updated");
        });

        // --- contact verification ---
        s.route("app/mobileverify", r -> {
            JsonObject o = FleetServer.ok("OTP sent to " + r.get("mobile"));
            String otp = FleetServer.otp();
            o.addProperty("otp", otp);
            o.addProperty("OTP", otp);
            return o;
        });
        s.route("app/emailverify", r -> {
            JsonObject o = FleetServer.ok("OTP sent to " + r.get("email"));
            String otp = FleetServer.otp();
            o.addProperty("otp", otp);
            o.addProperty("OTP", otp);
            return o;
        });
        s.route("updatemobile", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject acc = accountFor(s, r);
            String phone = r.get("phone");
            if (phone == null || phone.isEmpty()) return error("Phone number is required");
            JsonObject other = findAccount(s, "phone", phone);
            if (other != null && other != acc) return error("Mobile number already registered");
            acc.addProperty("phone", phone);
            acc.addProperty("isMobileVerified", "1".equals(r.get("state")) ? 1 : 0);
            JsonObject o = FleetServer.ok("Mobile number updated");
            o.add("data", profile(acc));
            return o;
        });
        s.route("updatemail", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject acc = accountFor(s, r);
            String email = lower(r.get("email"));
            if (email.isEmpty()) return error("Email is required");
            JsonObject other = findAccount(s, "email", email);
            if (other != null && other != acc) return error("Email already registered");
            acc.addProperty("email", email);
            acc.addProperty("isEmailVerified", "1".equals(r.get("state")) ? 1 : 0);
            JsonObject o = FleetServer.ok("Email updated");
            o.add("data", profile(acc));
            return o;
        });

        // --- vehicle documents ---
        s.route("getdocuments2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            String carId = r.get("carId");
            JsonArray out = new JsonArray();
            out.add(documents(s, carId).deepCopy());
            JsonObject data = new JsonObject();
            data.add("output", out);
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });
        s.route("setdocuments2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject doc = documents(s, r.get("carId"));
            String[] keys;
            switch (String.valueOf(r.get("mode"))) {
                case "1": keys = new String[]{"licenseFront", "licenseBack", "licenseNum", "licenseExp"}; break;
                case "2": keys = new String[]{"rcFront", "rcBack", "rcNum", "rcExp"}; break;
                case "3": keys = new String[]{"insFront", "insBack", "insNum", "insExp"}; break;
                case "4": keys = new String[]{"poll", "pollNum", "pollExp"}; break;
                default: return error("Unknown document mode");
            }
            for (String k : keys) {
                String v = r.get(k);
                if (v != null) doc.addProperty(k, v);
            }
            if (r.get("vehicle") != null) doc.addProperty("vehicle", r.get("vehicle"));
            JsonObject o = FleetServer.ok("Document saved");
            o.add("data", doc.deepCopy());
            return o;
        });
        s.route("docs", r -> upload(s, r, "docs"));

        // --- profile photo (UploadImage): the picture, then its URL as the account's image ---
        s.route("upload", r -> upload(s, r, "upload"));
        s.route("setproimage", r -> {
            JsonObject acc = findAccount(s, "email", lower(r.get("email")));
            if (acc == null) return error("Account not found");
            acc.addProperty("image", r.get("image") == null ? "" : r.get("image"));
            return "success"; // the app reads this reply as a bare string
        });

        // --- addresses ---
        s.route("getaddresses2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonObject data = new JsonObject();
            data.add("output", array(s.data, "addresses").deepCopy());
            JsonObject o = FleetServer.ok("");
            o.add("data", data);
            return o;
        });
        s.route("setaddress2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonArray list = array(s.data, "addresses");
            JsonObject a = new JsonObject();
            String id = r.get("id");
            a.addProperty("_id", id == null || id.isEmpty() ? String.valueOf(s.nextId()) : id);
            a.addProperty("key", r.get("acckey"));
            fillAddress(a, r);
            if (a.get("isdefault").getAsInt() == 1 || list.size() == 0) makeDefault(list, a);
            list.add(a);
            JsonObject o = FleetServer.ok("Address added");
            o.add("data", a.deepCopy());
            return o;
        });
        s.route("editaddress2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonArray list = array(s.data, "addresses");
            JsonObject a = findById(list, r.get("id"));
            if (a == null) return error("Address not found");
            fillAddress(a, r);
            if (a.get("isdefault").getAsInt() == 1) makeDefault(list, a);
            JsonObject o = FleetServer.ok("Address updated");
            o.add("data", a.deepCopy());
            return o;
        });
        s.route("deleteaddress2", r -> {
            if (denied(s, r)) return FleetServer.unauthorized();
            JsonArray list = array(s.data, "addresses");
            JsonObject a = findById(list, r.get("id"));
            JsonObject out = new JsonObject();
            if (a != null) list.remove(a);
            out.addProperty("ok", 1);
            out.addProperty("n", a != null ? 1 : 0);
            JsonObject data = new JsonObject();
            data.add("output", out);
            JsonObject o = FleetServer.ok(a != null ? "Address deleted" : "Address not found");
            o.add("data", data);
            return o;
        });

        // --- assistant log ---
        s.route("app/RasaRespToDb", r -> {
            JsonObject e = new JsonObject();
            e.addProperty("msg", r.get("msg"));
            e.addProperty("resp", r.get("resp"));
            e.addProperty("email", r.get("email"));
            e.addProperty("time", now());
            array(s.data, "chatLog").add(e);
            return FleetServer.ok("Saved");
        });
    }

    // ---------------------------------------------------------------- shared helpers (DashboardRoutes)

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return 0;
        try {
            return o.get(key).getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return 0;
        try {
            return o.get(key).getAsDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    /** The array under key, created empty when missing. */
    static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** True when the call's authorization token is missing or unknown. */
    static boolean denied(FleetServer s, Req r) {
        String t = r.token();
        return t == null || !s.tokens.contains(t);
    }

    /** The seeded account first, then accounts registered since. */
    static Iterable<JsonObject> accounts(FleetServer s) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        all.add(s.data.getAsJsonObject("account"));
        for (JsonElement e : array(s.data, "newAccounts")) all.add(e.getAsJsonObject());
        return all;
    }

    static JsonObject findAccount(FleetServer s, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject a : accounts(s)) {
            if (str(a, key).equalsIgnoreCase(value.trim())) return a;
        }
        return null;
    }

    /** Keeps the file of the multipart part and answers the URL the server shows it under. */
    static Object upload(FleetServer s, Req r, String part) {
        byte[] file = r.files.get(part);
        if (file == null || file.length == 0) return error("No file in part " + part);
        String name = s.nextId() + ".img";
        UPLOADS.put(name, file);
        s.route("uploads/" + name, g -> UPLOADS.get(name));
        JsonObject o = FleetServer.ok("Uploaded");
        o.addProperty("name", "http://127.0.0.1:" + FleetServer.PORT + "/uploads/" + name);
        return o;
    }

    /** The caller's account: by its token, else by the acckey/key/email it sends; else the seeded one. */
    static JsonObject accountFor(FleetServer s, Req r) {
        JsonObject a = findAccount(s, "token", r.token());
        if (a == null) a = findAccount(s, "acckey", r.get("acckey"));
        if (a == null) a = findAccount(s, "acckey", r.get("key"));
        if (a == null) a = findAccount(s, "email", r.get("email"));
        return a != null ? a : s.data.getAsJsonObject("account");
    }

    static boolean isMain(FleetServer s, JsonObject acc) {
        return acc == s.data.getAsJsonObject("account");
    }

    /** The account's vehicles for the app's spinners: name, car id, plate and the device's mobile. */
    static JsonArray vehicleNames(FleetServer s, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fleet(s, accountFor(s, r))) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", str(v, "name"));
            o.addProperty("carId", str(v, "carId"));
            o.addProperty("vehicle", str(v, "vehicle"));
            o.addProperty("mobile", str(v, "mobile"));
            out.add(o);
        }
        return out;
    }

    /** The account's vehicles: the shared data.vehicles for the seeded account, its own list otherwise. */
    static JsonArray fleet(FleetServer s, JsonObject acc) {
        return isMain(s, acc) ? array(s.data, "vehicles") : array(acc, "vehicles");
    }

    static JsonArray deviceTokens(FleetServer s, JsonObject acc) {
        return isMain(s, acc) ? array(s.data, "deviceTokens") : array(acc, "deviceTokens");
    }

    static JsonObject vehicleById(FleetServer s, String carId) {
        if (carId == null) return null;
        for (JsonObject a : accounts(s)) {
            for (JsonElement v : fleet(s, a)) {
                if (str(v.getAsJsonObject(), "carId").equals(carId.trim())) return v.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject vehicleByPlate(FleetServer s, String plate) {
        String p = normPlate(plate);
        if (p.isEmpty()) return null;
        for (JsonObject a : accounts(s)) {
            for (JsonElement v : fleet(s, a)) {
                if (normPlate(str(v.getAsJsonObject(), "vehicle")).equals(p)) return v.getAsJsonObject();
            }
        }
        return null;
    }

    static String normPlate(String plate) {
        return plate == null ? "" : plate.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /** Epoch seconds of the vehicle's last report: now minus its lastSeenAgo. */
    static long lastSeen(JsonObject v) {
        return now() - num(v, "lastSeenAgo");
    }

    /** One vehicle as the account-state readers take it (vehicledetails_output_model). */
    static JsonObject vehicleDetail(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("carId", num(v, "carId"));
        o.addProperty("vehicle", str(v, "vehicle"));
        o.addProperty("vtype", str(v, "vtype"));
        o.addProperty("name", str(v, "name"));
        o.addProperty("model", str(v, "model"));
        o.addProperty("mobile", str(v, "mobile"));
        o.addProperty("imei", str(v, "imei"));
        o.addProperty("status", str(v, "status"));
        o.addProperty("sub_status", str(v, "sub_status"));
        o.addProperty("amc_status", str(v, "amc_status"));
        o.addProperty("concern", v.has("concern") ? str(v, "concern") : "no");
        o.addProperty("mileage", str(v, "mileage"));
        o.addProperty("plan", str(v, "plan"));
        if (v.has("lic_exp") && !v.get("lic_exp").isJsonNull()) {
            o.addProperty("licExp", num(v, "lic_exp"));
            o.addProperty("lic_exp", num(v, "lic_exp"));
        }
        if (v.has("amc_exp") && !v.get("amc_exp").isJsonNull()) o.addProperty("amc_exp", num(v, "amc_exp"));
        return o;
    }

    private static JsonObject signinReply(FleetServer s, JsonObject acc) {
        s.tokens.add(str(acc, "token"));
        JsonObject d = profile(acc);
        d.addProperty("api_key", str(acc, "acckey"));
        d.addProperty("acckey", str(acc, "acckey"));
        d.addProperty("token", str(acc, "token"));
        d.addProperty("isPremium", num(acc, "isPremium"));
        d.addProperty("premiumValidity", num(acc, "premiumValidity"));
        d.addProperty("sub_status", str(acc, "sub_status"));
        d.addProperty("coins", num(acc, "coins"));
        d.addProperty("isCoinsCredited", str(acc, "isCoinsCredited"));
        d.addProperty("accountType", str(acc, "accountType"));
        d.add("adminAppToken", deviceTokens(s, acc).deepCopy());
        JsonObject o = FleetServer.ok("Login successful");
        o.add("data", d);
        return o;
    }

    private static JsonObject profile(JsonObject acc) {
        JsonObject d = new JsonObject();
        d.addProperty("name", str(acc, "name"));
        d.addProperty("email", str(acc, "email"));
        d.addProperty("phone", str(acc, "phone"));
        d.addProperty("isMobileVerified", num(acc, "isMobileVerified"));
        d.addProperty("isEmailVerified", num(acc, "isEmailVerified"));
        return d;
    }

    private static void addToken(JsonArray list, String token) {
        if (token == null || token.isEmpty()) return;
        for (JsonElement e : list) if (e.getAsString().equals(token)) return;
        list.add(token);
    }

    private static JsonObject settings(FleetServer s, JsonObject acc) {
        if (isMain(s, acc)) {
            if (!s.data.has("settings")) s.data.add("settings", new JsonObject());
            return s.data.getAsJsonObject("settings");
        }
        if (!acc.has("settings")) {
            JsonObject set = new JsonObject();
            set.addProperty("ignition_notif", "1");
            set.addProperty("greendrive_notif", "1");
            set.addProperty("geofence_notif", "1");
            acc.add("settings", set);
        }
        return acc.getAsJsonObject("settings");
    }

    private static final String[] DOC_KEYS = {"licenseFront", "licenseBack", "licenseNum", "licenseExp",
            "rcFront", "rcBack", "rcNum", "rcExp", "insFront", "insBack", "insNum", "insExp", "poll", "pollNum", "pollExp"};

    /** The documents of one vehicle, created with every key empty when it has none yet. */
    private static JsonObject documents(FleetServer s, String carId) {
        if (!s.data.has("documents")) s.data.add("documents", new JsonObject());
        JsonObject all = s.data.getAsJsonObject("documents");
        String key = carId == null ? "" : carId.trim();
        if (!all.has(key)) {
            JsonObject d = new JsonObject();
            d.addProperty("carId", key);
            for (String k : DOC_KEYS) d.addProperty(k, "");
            all.add(key, d);
        }
        return all.getAsJsonObject(key);
    }

    private static void fillAddress(JsonObject a, Req r) {
        for (String k : new String[]{"name", "phone", "email", "house", "area", "city", "state", "pin", "country", "landmark"}) {
            String v = r.get(k);
            if (v != null) a.addProperty(k, v);
            else if (!a.has(k)) a.addProperty(k, "");
        }
        a.addProperty("isdefault", "1".equals(r.get("isdef")) || "true".equals(r.get("isdef")) ? 1 : 0);
    }

    private static void makeDefault(JsonArray list, JsonObject a) {
        for (JsonElement e : list) e.getAsJsonObject().addProperty("isdefault", 0);
        a.addProperty("isdefault", 1);
    }

    private static JsonObject findById(JsonArray list, String id) {
        if (id == null) return null;
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
