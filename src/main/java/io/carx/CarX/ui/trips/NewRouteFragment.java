/*
 * Builds its vehicle list once from the "myvehicles" preference, then reloads whenever the spinner
 * selection or the day changes. load posts the car and the day's range of seconds, checks the
 * reply on the UI thread, and hands data.output to drawRoute. The map arrives asynchronously, so a
 * reply that comes first waits in pendingOutput until the getMapAsync callback draws it. All day
 * boundaries and clock times use the IST zone rather than the device's, and the day arrows never
 * step past the current time.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.vehicledetails_output_model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The route of one vehicle on one day, for accounts without premium: the day's track drawn on the
 * map with its start, end and stops (a gap of more than five minutes), and the day's distance,
 * driving time, start and end times. It reads the same newautotrips3 reply as the route playback
 * (status, data.output.stats[0], data.output.tracks); the playback itself is premium, so its button
 * opens the premium screen. Suspended vehicles and vehicles with an expired AMC are not offered.
 */
public class NewRouteFragment extends Fragment {

    /**
     * A fixed zone, so day boundaries and printed times stay the same whatever zone the device
     * uses.
     */
    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Calcutta");

    private View root;
    private Activity activity;
    private GoogleMap gMap;
    private final ArrayList<vehicledetails_output_model> vehicles = new ArrayList<>();
    /**
     * Null until the spinner reports a selection; load does nothing while it is null.
     */
    private String carId;
    private String acckey, authtoken;
    /**
     * The selected day, truncated to midnight in onCreateView. Its millis are the day's first
     * instant in IST and serve as the key load uses to spot stale replies.
     */
    private final Calendar day = Calendar.getInstance(IST);
    private TextView dateText, message, distanceText, durationText, startText, endText, stopsText;
    private Button nextDay;
    /**
     * A reply that arrived before the map was ready. drawRoute clears it, so it is drawn only
     * once.
     */
    private JSONObject pendingOutput;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_new_route, container, false);
        activity = requireActivity();

        // acckey and the auth token go into every newautotrips3 request. Missing preferences
        // become empty strings rather than null.
        SharedPreferences prefs = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        acckey = prefs.getString("acckey", "");
        authtoken = prefs.getString("AuthToken", "");
        ArrayList<vehicledetails_output_model> all = new Gson().fromJson(prefs.getString("myvehicles", ""),
                new TypeToken<ArrayList<vehicledetails_output_model>>() {
                }.getType());
        // all can be null, for example when nothing is stored, so the loop is guarded.
        if (all != null) {
            for (vehicledetails_output_model v : all) {
                // With the literal first, a null status or amc_status keeps the vehicle; only the
                // exact strings "suspended" and "expired" remove it. Spinner positions index this
                // filtered list.
                if (!"suspended".equals(v.getStatus()) && !"expired".equals(v.getAmc_status())) {
                    vehicles.add(v);
                }
            }
        }

        dateText = root.findViewById(R.id.route_date);
        message = root.findViewById(R.id.route_message);
        distanceText = root.findViewById(R.id.route_distance);
        durationText = root.findViewById(R.id.route_duration);
        startText = root.findViewById(R.id.route_start_time);
        endText = root.findViewById(R.id.route_end_time);
        stopsText = root.findViewById(R.id.route_stops);
        nextDay = root.findViewById(R.id.route_next_day);
        Button prevDay = root.findViewById(R.id.route_prev_day);
        prevDay.setOnClickListener(v -> moveDay(-1));
        nextDay.setOnClickListener(v -> moveDay(1));
        Button playback = root.findViewById(R.id.route_playback);
        playback.setOnClickListener(v -> startActivity(new Intent(activity, PremiumFeatures.class)));

        // Drops the clock part so day is midnight IST; moveDay, showDate and load all rely on
        // that.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        MapView mapView = root.findViewById(R.id.route_map);
        // A standalone MapView needs its lifecycle calls forwarded by hand, and these two let it
        // render.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(googleMap -> {
            gMap = googleMap;
            // A default view that stays until a route moves the camera.
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 4));
            // Draws a reply that arrived while the map was still loading.
            if (pendingOutput != null) {
                drawRoute(pendingOutput);
            }
        });

        Spinner spinner = root.findViewById(R.id.route_vehicle_spinner);
        ArrayList<String> names = new ArrayList<>();
        for (vehicledetails_output_model v : vehicles) {
            // The label is the name and the vehicle in brackets when a name is set, else the
            // vehicle alone: name Office and vehicle X1 give "Office (X1)".
            names.add(v.getName() != null && !v.getName().isEmpty() ? v.getName() + " (" + v.getVehicle() + ")" : v.getVehicle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the only place carId is set, so no route loads until the spinner reports
                // a selection. The position maps one to one into the filtered vehicles list.
                carId = String.valueOf(vehicles.get(position).getCarId());
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showDate();
        // With no vehicles the spinner never selects anything, carId stays null and load never
        // runs, so this message stays.
        if (vehicles.isEmpty()) {
            message.setText("No vehicles available");
            message.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * days is +1 or -1 from the arrows. The moved day's midnight must not lie in the future: from
     * today, +1 lands on tomorrow's midnight, which is later than now, so nothing changes.
     */
    private void moveDay(int days) {
        Calendar moved = (Calendar) day.clone();
        moved.add(Calendar.DAY_OF_MONTH, days);
        if (moved.getTimeInMillis() > System.currentTimeMillis()) {
            return;
        }
        // day is final, so the moved time is copied into it rather than replacing the object.
        day.setTimeInMillis(moved.getTimeInMillis());
        showDate();
        load();
    }

    /**
     * Prints day in IST and enables the next-day arrow only once the following midnight has
     * passed. Showing today, the arrow is disabled; showing yesterday, it is enabled.
     */
    private void showDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        format.setTimeZone(IST);
        dateText.setText(format.format(day.getTime()));
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        nextDay.setEnabled(next.getTimeInMillis() <= System.currentTimeMillis());
    }

    /** Fetches the selected vehicle's track for the whole selected day (epoch seconds). */
    private void load() {
        if (carId == null) {
            return;
        }
        // Wipes the old figures and overlays first, so the previous route never shows under the
        // loading message.
        clearSummary();
        message.setText("Loading route...");
        message.setVisibility(View.VISIBLE);
        // start is the day's midnight in seconds and end is its last second. For example, start
        // 1699986600 gives end 1700072999, 86399 seconds later, so the range never reaches into
        // the next day.
        long start = day.getTimeInMillis() / 1000;
        String end = String.valueOf(start + 86399);
        // A new client with 30-second connect, write and read limits is built on every load.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        FormBody formBody = new FormBody.Builder()
                .add("carId", carId)
                .add("acckey", acckey)
                .add("start", String.valueOf(start))
                .add("end", end)
                .build();
        Request request = new Request.Builder()
                .url(activity.getString(R.string.ip) + "newautotrips3")
                .post(formBody)
                .addHeader("authorization", authtoken)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        // Records which car and day this request is for. Both callbacks drop their result if the
        // fragment is detached or the user has picked another car or day since, so an older reply
        // cannot overwrite a newer one.
        final String requestedCar = carId;
        final long requestedDay = day.getTimeInMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    if (!isAdded() || !requestedCar.equals(carId) || requestedDay != day.getTimeInMillis()) {
                        return;
                    }
                    // Network errors such as a timeout show the generic failure text.
                    showMessage(getString(R.string.immob_reqfail));
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read here on OkHttp's background thread. string() consumes it, so it
                // is read once and passed to the UI thread as text.
                final String body = response.body() == null ? "" : response.body().string();
                final boolean ok = response.isSuccessful();
                activity.runOnUiThread(() -> {
                    if (!isAdded() || !requestedCar.equals(carId) || requestedDay != day.getTimeInMillis()) {
                        return;
                    }
                    try {
                        // A non-2xx reply is never parsed and shows the generic failure text. A
                        // 2xx body that is not JSON throws and lands in the catch below.
                        JSONObject json = ok ? new JSONObject(body) : null;
                        if (json == null || !"success".equals(json.optString("status"))) {
                            // The server's message is preferred, for example for a rejected token.
                            // The generic failure text is used when that message is empty.
                            showMessage(json != null && !json.optString("message").isEmpty() ? json.optString("message") : getString(R.string.immob_reqfail));
                            return;
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONObject output = data == null ? null : data.optJSONObject("output");
                        // A success reply without data.output means there were no trips that day.
                        if (output == null) {
                            showMessage("No trips on this day");
                            return;
                        }
                        // With the map not ready yet, the reply is parked for the getMapAsync
                        // callback to draw. A later reply replaces an earlier parked one.
                        if (gMap == null) {
                            pendingOutput = output;
                        } else {
                            drawRoute(output);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage(getString(R.string.immob_reqfail));
                    }
                });
            }
        });
    }

    /**
     * Clears the parked reply and the old overlays first, so each call shows only this output. The
     * track points are expected in time order, because stops come from neighbouring points and the
     * day's start and end from the first and last entries.
     */
    private void drawRoute(JSONObject output) {
        pendingOutput = null;
        gMap.clear();
        JSONArray tracks = output.optJSONArray("tracks");
        if (tracks == null || tracks.length() == 0) {
            showMessage("No trips on this day");
            return;
        }
        message.setVisibility(View.GONE);

        PolylineOptions line = new PolylineOptions().color(Color.BLUE).width(8);
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        timeFormat.setTimeZone(IST);
        double firstTime = 0, lastTime = 0;
        int stops = 0;
        LatLng first = null, last = null;
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject point = tracks.optJSONObject(i);
            // Non-object entries are skipped without breaking the line.
            if (point == null) {
                continue;
            }
            LatLng latLng = new LatLng(point.optDouble("lat"), point.optDouble("lng"));
            double time = point.optDouble("time");
            if (first == null) {
                first = latLng;
                firstTime = time;
            } else if (time - lastTime > 5 * 60) {
                stops++;
                gMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("Stop " + stops)
                        .snippet(timeFormat.format(new Date((long) (time * 1000))))
                        .icon(BitmapDescriptorFactory.defaultMarker(30f)));  // orange
            }
            // Every point, stop or not, joins the line and the bounds. last and lastTime feed the
            // next gap test and the day-end marker.
            line.add(latLng);
            bounds.include(latLng);
            last = latLng;
            lastTime = time;
        }
        // Only non-object entries were present, so there is nothing to draw.
        if (first == null) {
            showMessage("No trips on this day");
            return;
        }
        gMap.addPolyline(line);
        gMap.addMarker(new MarkerOptions().position(first).title("Day start")
                .snippet(timeFormat.format(new Date((long) (firstTime * 1000))))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        gMap.addMarker(new MarkerOptions().position(last).title("Day end")
                .snippet(timeFormat.format(new Date((long) (lastTime * 1000))))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // When the start and end share coordinates, as with a one-point track or a loop back to
        // the start, the camera centres on the start at zoom 15. Otherwise it fits every point
        // with 60 px of padding.
        if (first.equals(last)) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 15));
        } else {
            gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 60));
        }

        double distance = 0, duration = 0;
        JSONArray stats = output.optJSONArray("stats");
        JSONObject stat = stats == null ? null : stats.optJSONObject(0);
        if (stat != null) {
            // original_distance wins when it is above 0, else distance is used. With no stats
            // entry both figures stay 0 and show as "0.00 km" and "0 min".
            double original = stat.optDouble("original_distance", 0);
            distance = original > 0 ? original : stat.optDouble("distance", 0);
            duration = stat.optDouble("duration", 0);
        }
        // Duration is in seconds: 5400 shows as "01 hrs 30 min", 1800 as "30 min".
        int ss = (int) duration;
        distanceText.setText(String.format(Locale.ENGLISH, "%.2f km", distance));
        durationText.setText(ss < 3600 ? String.format(Locale.ENGLISH, "%d min", ss / 60)
                : String.format(Locale.ENGLISH, "%02d hrs %02d min", ss / 3600, ss % 3600 / 60));
        // Start and end times come from the first and last track points, not from the stats entry.
        startText.setText(timeFormat.format(new Date((long) (firstTime * 1000))));
        endText.setText(timeFormat.format(new Date((long) (lastTime * 1000))));
        // stops counts only gaps, so a track with no long gap shows 0.
        stopsText.setText(String.valueOf(stops));
    }

    /**
     * Resets the figures to "-" and, once the map exists, removes its overlays; before that there
     * is nothing to clear.
     */
    private void clearSummary() {
        distanceText.setText("-");
        durationText.setText("-");
        startText.setText("-");
        endText.setText("-");
        stopsText.setText("-");
        if (gMap != null) {
            gMap.clear();
        }
    }

    /**
     * Used for the loading, empty and failure states; drawRoute hides the view again once it has
     * points to draw.
     */
    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }
}
