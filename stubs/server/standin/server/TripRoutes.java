/*
 * Stand-in fleet server (see FleetServer): the paths called by the app's route playback, trips,
 * statistics and PDF report screens, answered from the track model in TrackingRoutes (each
 * vehicle's day from data "trackPlans" and data "vehicles").
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.server.AccountRoutes.accountFor;
import static standin.server.AccountRoutes.fleet;
import static standin.server.AccountRoutes.num;
import static standin.server.AccountRoutes.str;
import static standin.server.AccountRoutes.vehicleNames;
import static standin.server.TrackingRoutes.bad;
import static standin.server.TrackingRoutes.dayStats;
import static standin.server.TrackingRoutes.fail;
import static standin.server.TrackingRoutes.mileage;
import static standin.server.TrackingRoutes.placeName;
import static standin.server.TrackingRoutes.range;
import static standin.server.TrackingRoutes.round2;
import static standin.server.TrackingRoutes.success;
import static standin.server.TrackingRoutes.track;
import static standin.server.TrackingRoutes.tripById;
import static standin.server.TrackingRoutes.trips;
import static standin.server.TrackingRoutes.vehicle;
import static standin.server.TrackingRoutes.vehicleByMobile;
import static standin.server.TrackingRoutes.vehicles;
import static standin.server.TrackingRoutes.withToken;
import static standin.server.TrackingRoutes.yyyymmdd;

/**
 * Binds route names on the FleetServer to handlers that answer from the day's trips and track
 * reports built in TrackingRoutes. Every handler first returns unauthorized when bad(r) holds. It
 * then turns the call's start and end into a [from, to] range, with a one-day or seven-day default
 * width passed to range. Next it picks vehicles by carId, by phone number, or else the caller's
 * whole fleet, and shapes their trips or reports through tripJson, playback, statRows or
 * overspeeds. The speed score and the overspeed rows share one rule: the vehicle's speed_limit
 * when positive, otherwise 80.
 */
final class TripRoutes {
    private TripRoutes() {
    }

    static void register(FleetServer s) {
        // --- route playback of one vehicle over [start, end]: {stats, tracks, mileage} ---
        // The orphan TripPageFragment posts JSON to the same path and reads a list of trips.
        s.route("newautotrips3", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long[] range = range(r.get("start"), r.get("end"), 1);
            if (r.json != null) {
                JsonArray out = new JsonArray();
                for (JsonObject v : listed(s, r, r.get("carId"))) {
                    for (TrackingRoutes.Trip t : trips(s, v, range[0], range[1])) out.add(tripJson(s, t, false));
                }
                return success(out);
            }
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            return success(playback(s, v, range));
        });
        s.route("routeplay2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            return success(playback(s, v, range(r.get("start"), r.get("end"), 1)));
        });
        // --- one trip's path (TripDetails): {analysis:{avg_speed, speed_json}} ---
        s.route("newtriproutes3", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            TrackingRoutes.Trip t = tripById(s, r.get("id"));
            if (t == null) return fail("Trip not found");
            return success(tripJson(s, t));
        });

        // --- one vehicle's summary for a day (NewStaticsFragment): the numbers sit in data ---
        s.route("newautostatssingle", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            long[] range = range(r.get("start"), r.get("end"), 1);
            double dist = 0;
            long dur = 0;
            int top = 0;
            for (TrackingRoutes.Trip t : trips(s, v, range[0], range[1])) {
                dist += t.distance;
                dur += t.duration();
                top = Math.max(top, t.top);
            }
            JsonObject d = new JsonObject();
            d.addProperty("distance", round2(dist));
            d.addProperty("avgspeed", dur > 0 ? (int) Math.round(dist / (dur / 3600.0)) : 0);
            d.addProperty("topspeed", top);
            d.addProperty("duration", dur);
            d.addProperty("mileage", (int) Math.round(mileage(v)));
            d.addProperty("fuel", round2(dist / mileage(v)));
            JsonObject o = FleetServer.ok("success");
            o.add("data", d);
            return o;
        });
        // --- per-day statistics: all vehicles (carIds) or one (carId); the reports use the same ---
        s.route("stats2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            return withToken(r, statRows(s, r, vehicles(s, r)));
        });
        s.route("autostatsone2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            JsonObject v = vehicle(s, r.get("carId"));
            if (v == null) return fail("Vehicle not found");
            List<JsonObject> one = new ArrayList<>();
            one.add(v);
            return withToken(r, statRows(s, r, one));
        });
        s.route("autostats2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            return success(statRows(s, r, vehicles(s, r)));
        });
        // --- trip reports ---
        FleetServer.Handler tripReport = r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long[] range = range(r.get("start"), r.get("end"), 7);
            JsonArray out = new JsonArray();
            for (JsonObject v : vehicles(s, r)) {
                for (TrackingRoutes.Trip t : trips(s, v, range[0], range[1])) out.add(tripJson(s, t, false));
            }
            return success(out);
        };
        s.route("tripsreports2", tripReport);
        s.route("tripsreportsone2", tripReport);
        // --- overspeed reports: one row per stretch above the vehicle's speed limit ---
        FleetServer.Handler overspeed = r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long[] range = range(r.get("start"), r.get("end"), 7);
            JsonArray out = new JsonArray();
            for (JsonObject v : vehicles(s, r)) {
                for (JsonObject o : overspeeds(s, v, range[0], range[1])) out.add(o);
            }
            return success(out);
        };
        s.route("overspeedreports2", overspeed);
        s.route("overspeedreportsone2", overspeed);

        // --- orphans (TripsFragment): vehicle names by email, planned trips by phone or carId ---
        s.route("get_newvehicle_count", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            return vehicleNames(s, r);
        });
        FleetServer.Handler planTrips = r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long[] range = range(r.get("start"), r.get("end"), 1);
            JsonArray out = new JsonArray();
            for (JsonObject v : listed(s, r, r.get("org"))) {
                for (TrackingRoutes.Trip t : trips(s, v, range[0], range[1])) {
                    if (t.live) continue;
                    JsonObject a = tripJson(s, t, false).getAsJsonObject("analysis");
                    JsonObject o = new JsonObject();
                    o.addProperty("_id", t.id());
                    o.addProperty("mobile", str(v, "mobile"));
                    o.addProperty("vehicleNumber", str(v, "vehicle"));
                    o.addProperty("start_time", t.start);
                    o.addProperty("stop_time", t.end);
                    o.addProperty("distance_travelled", a.get("distance_travelled").getAsDouble());
                    o.addProperty("type", "Completed");
                    o.addProperty("start_location", str(a, "start_location"));
                    o.addProperty("stop_location", str(a, "stop_location"));
                    o.addProperty("total_fuel_used", a.get("total_fuel_used").getAsDouble());
                    o.addProperty("carx_score", a.get("carx_score").getAsDouble());
                    o.addProperty("speed_score", score(t, v));
                    o.addProperty("control_score", 80);
                    o.addProperty("focus_score", 85);
                    out.add(o);
                }
            }
            return out;
        };
        s.route("newtrips", planTrips);
        s.route("trips", planTrips);
        // --- AutotripCall (Retrofit getAutoTrips): trip_resp_model, output rows as TripModel ---
        s.route("autotrips2", r -> {
            if (bad(r)) return FleetServer.unauthorized();
            long[] range = range(r.get("start"), r.get("end"), 1);
            JsonArray out = new JsonArray();
            for (JsonObject v : listed(s, r, r.get("org"))) {
                for (TrackingRoutes.Trip t : trips(s, v, range[0], range[1])) {
                    JsonObject a = tripJson(s, t, false).getAsJsonObject("analysis");
                    JsonObject o = new JsonObject();
                    o.addProperty("tripdrivername", str(v, "name"));
                    o.addProperty("tripcarid", str(v, "carId"));
                    o.addProperty("tripvehicle", str(v, "vehicle"));
                    o.addProperty("triptime", String.valueOf(t.start));
                    o.addProperty("status", t.live ? "Live" : "Completed");
                    o.addProperty("distance", String.valueOf(round2(t.distance)));
                    o.addProperty("id", t.id());
                    o.addProperty("mobile", str(v, "mobile"));
                    o.addProperty("startTime", String.valueOf(t.start));
                    o.addProperty("endTime", String.valueOf(t.end));
                    o.addProperty("startLoc", str(a, "start_location"));
                    o.addProperty("stopLoc", str(a, "stop_location"));
                    o.addProperty("fuelUsed", String.valueOf(a.get("total_fuel_used").getAsDouble()));
                    o.addProperty("tripType", "gps");
                    o.addProperty("startLat", t.first().lat);
                    o.addProperty("startLon", t.first().lng);
                    o.addProperty("stopLat", t.last().lat);
                    o.addProperty("stopLon", t.last().lng);
                    o.addProperty("carxScore", score(t, v));
                    o.addProperty("conScore", 80);
                    o.addProperty("speScore", score(t, v));
                    o.addProperty("focusScore", 85);
                    out.add(o);
                }
            }
            return withToken(r, out);
        });
        // --- share one recorded drive (TripCustomAdapter's shareOldTrip): ShareLoc_model ---
        s.route("app/shareoldtrip", r -> OwnerToolRoutes.shareTrip(s, r));
    }

    /** The vehicles a comma list names (carIds or device phone numbers); none: the caller's fleet. */
    private static List<JsonObject> listed(FleetServer s, Req r, String list) {
        List<JsonObject> out = new ArrayList<>();
        if (list != null) {
            for (String id : list.split(",")) {
                JsonObject v = vehicle(s, id);
                if (v == null) v = vehicleByMobile(s, id);
                if (v != null && !out.contains(v)) out.add(v);
            }
        }
        if (out.isEmpty()) for (JsonElement e : fleet(s, accountFor(s, r))) out.add(e.getAsJsonObject());
        return out;
    }

    /** {stats:[one summary of the range], tracks:[reports], mileage} as the playback screens read. */
    static JsonObject playback(FleetServer s, JsonObject v, long[] range) {
        List<TrackingRoutes.Trip> ts = trips(s, v, range[0], range[1]);
        JsonObject out = new JsonObject();
        JsonArray stats = new JsonArray();
        if (!ts.isEmpty()) {
            double dist = 0;
            long dur = 0;
            for (TrackingRoutes.Trip t : ts) {
                dist += t.distance;
                dur += t.duration();
            }
            JsonObject st = new JsonObject();
            st.addProperty("date", yyyymmdd(range[0]));
            st.addProperty("time", ts.get(0).start);
            st.addProperty("distance", round2(dist));
            st.addProperty("duration", dur);
            st.addProperty("original_distance", round2(dist));
            stats.add(st);
        }
        out.add("stats", stats);
        out.add("tracks", TrackingRoutes.points(awake(track(s, v, range[0], range[1])), true));
        out.addProperty("mileage", str(v, "mileage").isEmpty() ? "15" : str(v, "mileage"));
        out.addProperty("carId", num(v, "carId"));
        out.addProperty("vehicle", str(v, "vehicle"));
        return out;
    }

    /**
     * The reports a tracker sends while awake: every report with the ignition on, the report that
     * turns it off, and the first and last of the range. Parked heartbeats are left out, so a stay
     * is one gap in the reports: the playback screens count a stop per gap of more than five
     * minutes (or per ignition-off report, two minutes apart).
     */
    static List<TrackingRoutes.Pt> awake(List<TrackingRoutes.Pt> pts) {
        List<TrackingRoutes.Pt> out = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {
            TrackingRoutes.Pt p = pts.get(i);
            if (i == 0 || i == pts.size() - 1 || p.ign == 1 || pts.get(i - 1).ign == 1) out.add(p);
        }
        return out;
    }

    /** Per-day rows of the given vehicles over the call's [start, end], oldest first. */
    private static JsonArray statRows(FleetServer s, Req r, List<JsonObject> vs) {
        long[] range = range(r.get("start"), r.get("end"), 7);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : vs) {
            for (JsonElement e : dayStats(s, v, range[0], range[1], true)) rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingLong(o -> Long.parseLong(o.get("time").getAsString())));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) out.add(o);
        return out;
    }

    /** A trip as the trip lists, reports and recorded trips read it. */
    static JsonObject tripJson(FleetServer s, TrackingRoutes.Trip t) {
        return tripJson(s, t, true);
    }

    /** withPath false leaves out analysis.speed_json (the lists and reports do not read it). */
    static JsonObject tripJson(FleetServer s, TrackingRoutes.Trip t, boolean withPath) {
        JsonObject v = t.vehicle;
        JsonObject o = new JsonObject();
        o.addProperty("_id", t.id());
        o.addProperty("carId", str(v, "carId"));
        o.addProperty("vehicleNumber", str(v, "vehicle"));
        o.addProperty("status", t.live ? "Live" : "Completed");
        o.addProperty("time", String.valueOf(t.start));
        o.addProperty("start_time", t.start);
        o.addProperty("stopTime", String.valueOf(t.end));
        o.addProperty("stop_time", t.end);
        o.add("startLatLon", latLon(t.first()));
        o.add("stopLatLon", latLon(t.last()));
        JsonObject a = new JsonObject();
        a.addProperty("distance_travelled", round2(t.distance));
        a.addProperty("total_fuel_used", round2(t.distance / mileage(v)));
        a.addProperty("journey_time", t.duration());
        a.addProperty("avg_speed", t.avg());
        a.addProperty("top_speed", t.top);
        a.addProperty("start_location", placeName(s, v, t.first().lat, t.first().lng));
        a.addProperty("stop_location", placeName(s, v, t.last().lat, t.last().lng));
        a.addProperty("carx_score", score(t, v));
        if (withPath) a.addProperty("speed_json", speedJson(t.pts).toString());
        o.add("analysis", a);
        return o;
    }

    static JsonArray speedJson(List<TrackingRoutes.Pt> pts) {
        JsonArray a = new JsonArray();
        for (TrackingRoutes.Pt p : pts) {
            JsonObject o = new JsonObject();
            o.addProperty("lat", p.lat);
            o.addProperty("lon", p.lng);
            o.addProperty("time", p.time);
            o.addProperty("speed", p.speed);
            a.add(o);
        }
        return a;
    }

    private static JsonObject latLon(TrackingRoutes.Pt p) {
        JsonObject o = new JsonObject();
        o.addProperty("locLat", p.lat);
        o.addProperty("locLon", p.lng);
        return o;
    }

    /** 100 less 2 points per km/h above the vehicle's speed limit at the trip's top speed. */
    private static int score(TrackingRoutes.Trip t, JsonObject v) {
        long limit = num(v, "speed_limit") > 0 ? num(v, "speed_limit") : 80;
        return (int) Math.max(40, 100 - 2 * Math.max(0, t.top - limit));
    }

    /** One row per stretch above the speed limit: its first report, with the stretch's top speed. */
    static List<JsonObject> overspeeds(FleetServer s, JsonObject v, long from, long to) {
        long limit = num(v, "speed_limit") > 0 ? num(v, "speed_limit") : 80;
        List<JsonObject> out = new ArrayList<>();
        JsonObject cur = null;
        for (TrackingRoutes.Pt p : track(s, v, from, to)) {
            if (p.speed > limit) {
                if (cur == null) {
                    cur = new JsonObject();
                    cur.addProperty("carId", num(v, "carId"));
                    cur.addProperty("vehicleNumber", str(v, "vehicle"));
                    cur.addProperty("time", p.time);
                    cur.addProperty("lat", p.lat);
                    cur.addProperty("lng", p.lng);
                    cur.addProperty("speed", p.speed);
                    cur.addProperty("limit", limit);
                    out.add(cur);
                } else if (p.speed > cur.get("speed").getAsInt()) {
                    cur.addProperty("speed", p.speed);
                }
                cur.addProperty("status", cur.get("speed").getAsString());
            } else {
                cur = null;
            }
        }
        return out;
    }
}
