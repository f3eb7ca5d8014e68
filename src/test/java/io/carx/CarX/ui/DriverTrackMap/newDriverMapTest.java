/*
 * Robolectric tests for the driver map newDriverMap and the recorded-trip row that opens it. The
 * map's data comes from signing in, or from local HTTP servers. The tests hand their URLs to the
 * activity's own MapUpdate and EarlyTracks runnables, each started on its own thread. The results
 * are read back from the GoogleMap's markers and polylines and from the activity's views. Native
 * graphics mode makes screenshot draw real pixels.
 */
package io.carx.CarX.ui.DriverTrackMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import java.util.ArrayList;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripAdapter;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class newDriverMapTest {

    /** The driver map as the vehicle list opens it: header, today's route, its stops, the live marker. */
    @Test
    public void drawsDayTrackStopsAndVehicle() throws Exception {
        // Signing in seeds the account whose vehicle 101 carries plate MH12AB1234.
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newDriverMap.class).putExtra("carId", "101");
        newDriverMap a = Robolectric.buildActivity(newDriverMap.class, intent).setup().get();
        GoogleMap map = TrackingHelpers.map(a, R.id.map);
        RecyclerView stops = a.findViewById(R.id.recycler_view_stops);
        // The route and the stop list load asynchronously, so this waits for both before anything
        // is read.
        assertTrue(Phone.waitFor(() -> !map.getPolylines().isEmpty() && stops.getAdapter() != null, 10000));
        Phone.screenshot(a, "newDriverMap");
        assertEquals("MH12AB1234", ((TextView) a.findViewById(R.id.driverVehicleNo)).getText().toString());
        // The count shown must match both the adapter's rows and the markers titled "Stop: …".
        int count = Integer.parseInt(((TextView) a.findViewById(R.id.stopscount)).getText().toString());
        assertTrue(count > 0);
        assertEquals(count, stops.getAdapter().getItemCount());
        int stopMarkers = 0;
        for (Marker m : map.getMarkers()) if (m.getTitle() != null && m.getTitle().startsWith("Stop: ")) stopMarkers++;
        assertEquals(count, stopMarkers);
        // The live vehicle marker can arrive after the day's track, so it gets its own wait.
        assertTrue(Phone.waitFor(() -> map.getMarkers().stream().anyMatch(m -> "MH12AB1234".equals(m.getTitle())), 5000));
    }

    /** The engine switched off where the vehicle stands: the next tick, at the same place, shows ignition OFF. */
    @Test
    public void ignitionChangeInPlaceUpdatesTheStatusBox() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newDriverMap.class).putExtra("carId", "999");
        newDriverMap a = Robolectric.buildActivity(newDriverMap.class, intent).setup().get();
        // The condition never holds, so this only lets the app run about 500 ms; the returned
        // false is ignored.
        Phone.waitFor(() -> false, 500);
        // Times in both replies are in seconds, matching the last_known_time and time fields.
        long now = System.currentTimeMillis() / 1000;
        // The first state puts the vehicle at 73.85, 18.5 with ignition 1, which shows "ignition
        // ON".
        String state = "{\"status\":\"success\",\"data\":{\"output\":{\"last_location\":[73.85,18.5],\"engine\":1,\"ignition\":1,\"last_known_time\":" + now + "}}}";
        // Four seconds later, at the same coordinates, event 239 is 0; only the ignition changes,
        // so the status box must turn to "ignition OFF" without the vehicle moving.
        String tick = "{\"status\":\"success\",\"data\":{\"output\":{\"lng\":73.85,\"lat\":18.5,\"time\":" + (now + 4) + ",\"events\":{\"239\":0}}}}";
        // Requests whose path ends in newmap4 get the state; every other path gets the tick.
        com.sun.net.httpserver.HttpServer server = Phone.serve(path -> path.endsWith("newmap4") ? state : tick);
        try {
            String base = Phone.base(server);
            // Replaces the activity's MapUpdate with one aimed at the local server.
            a.mu = a.new MapUpdate(null, base + "newmap4", base + "newmap3");
            new Thread(a.mu).start();
            TextView ignition = a.findViewById(R.id.ignitiontext);
            assertTrue(Phone.waitFor(() -> "ignition ON".contentEquals(ignition.getText()), 5000));
            assertTrue(Phone.waitFor(() -> "ignition OFF".contentEquals(ignition.getText()), 10000));
        } finally {
            // Runs even when an assertion fails, so the checker flag is cleared and the server
            // stopped.
            a.checker = false;
            server.stop(0);
        }
    }

    /** A live recorded trip's Track button opens the driver map for that trip's vehicle. */
    @Test
    public void liveRecordedTripOpensDriverMapWithItsCarId() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordedTripModel trip = new RecordedTripModel();
        trip.setStatus("Live");
        trip.setCarId("102");
        trip.setName("Ravi");
        trip.setTime("2024-01-01 10:00");
        ArrayList<RecordedTripModel> trips = new ArrayList<>();
        trips.add(trip);
        RecordedTripAdapter adapter = new RecordedTripAdapter(host, trips);
        // A bare FrameLayout serves as the parent for inflating one row, with view type 0.
        RecordedTripAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        // The trip's "Live" status is what makes the Track box launch the driver map.
        holder.itemView.findViewById(R.id.tripbox).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(newDriverMap.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("carId"));
    }

    /**
     * Stops come from ignition-off runs: kept only when ignition stays off more than 180 s,
     * a point repeating the last position is skipped, and a run still open at the day's end is
     * not listed.
     */
    @Test
    public void stopsAreIgnitionOffRunsLongerThanThreeMinutes() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newDriverMap.class).putExtra("carId", "999");
        newDriverMap a = Robolectric.buildActivity(newDriverMap.class, intent).setup().get();
        GoogleMap map = TrackingHelpers.map(a, R.id.map);
        // Lets startup calls finish first, so that clear() below removes everything they drew and
        // only EarlyTracks' result is counted.
        Phone.waitFor(() -> false, 500);
        map.clear();
        // {time, ignition, position index}: 1100-1301 off (201 s, kept); 1400-1580 off (180 s,
        // dropped); an off point at 1600 repeating the 1580 position; 2100 off until the end.
        int[][] day = {{1000, 1, 0}, {1100, 0, 1}, {1200, 0, 2}, {1301, 1, 3}, {1400, 0, 4}, {1580, 1, 5},
                {1600, 0, 5}, {2000, 1, 6}, {2100, 0, 7}, {5000, 0, 8}};
        // Ten points; position index 5 appears twice, so the route has 9 distinct points. Because
        // the repeated off point at 1600 is skipped, no off run spans 1600 to 2000, which would
        // last 400 s. That leaves one stop.
        StringBuilder out = new StringBuilder();
        for (int[] p : day) {
            // Locale.ROOT keeps a dot as the decimal separator in the JSON. Latitude steps 0.001
            // per position index, e.g. index 3 gives 18.5030.
            out.append(out.length() == 0 ? "" : ",").append(String.format(java.util.Locale.ROOT,
                    "{\"lat\":%.4f,\"lng\":73.85,\"time\":%d,\"events\":{\"239\":%d}}", 18.50 + p[2] * 0.001, p[0], p[1]));
        }
        byte[] body = ("{\"status\":\"success\",\"data\":{\"output\":[" + out + "]}}").getBytes("UTF-8");
        // Unlike Phone.serve, this server returns the same body for every path.
        com.sun.net.httpserver.HttpServer track = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        track.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        track.start();
        try {
            // EarlyTracks gets the server's base URL and runs on its own thread, as the activity
            // runs it.
            new Thread(a.new EarlyTracks(null, "http://" + track.getAddress().getHostString() + ":" + track.getAddress().getPort() + "/")).start();
            RecyclerView stops = a.findViewById(R.id.recycler_view_stops);
            // The stop adapter is set once the track is processed, so its presence signals the
            // result is ready.
            assertTrue(Phone.waitFor(() -> stops.getAdapter() != null, 10000));
        } finally {
            // The server is stopped before the checks, since everything is already drawn.
            track.stop(0);
        }
        assertEquals("1", ((TextView) a.findViewById(R.id.stopscount)).getText().toString());
        int stopMarkers = 0;
        for (Marker m : map.getMarkers()) if (m.getTitle() != null && m.getTitle().startsWith("Stop: ")) stopMarkers++;
        assertEquals(1, stopMarkers);
        assertEquals(9, map.getPolylines().get(0).getPoints().size());
    }
}
