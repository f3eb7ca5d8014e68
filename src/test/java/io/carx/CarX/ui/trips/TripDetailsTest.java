/*
 * Opens TripDetails for a real trip and checks what it shows. The test asks tripsreportsone2 for
 * the trips of the day before yesterday and copies the first trip's fields into the intent extras.
 * It holds every AsyncTask the activity starts until setup has laid the screen out, then runs them
 * and polls until the average speed appears. Finally it checks the summary texts, and compares the
 * map's single polyline and two markers with the speed_json path that newtriproutes3 returns for
 * the same trip id.
 */
package io.carx.CarX.ui.trips;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.carx.CarX.Phone;
import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TripDetailsTest {

    /**
     * A finished trip opened with the extras TripCustomAdapter puts: its summary shows, and its path
     * from newtriproutes3 (speed_json) is drawn with start and end markers and its average speed.
     */
    @Test
    public void showsTheTripsPathAndAverageSpeed() throws Exception {
        PremiumSession.start();
        // Epoch seconds; the window runs from 172800 to 86400 seconds before now, e.g. now =
        // 1000000 gives start 827200 and end 913600.
        long now = System.currentTimeMillis() / 1000;
        JSONObject trip = new JSONObject(PremiumSession.post("tripsreportsone2", new JSONObject().put("carId", "101")
                .put("acckey", "ACC-ASHA-0001").put("start", String.valueOf(now - 2 * 86400)).put("end", String.valueOf(now - 86400)).toString(), true))
                .getJSONObject("data").getJSONArray("output").getJSONObject(0);
        JSONObject analysis = trip.getJSONObject("analysis");
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), TripDetails.class);
        i.putExtra("drivername", "Ravi Patil");
        i.putExtra("id", trip.getString("_id"));
        i.putExtra("carId", "101");
        i.putExtra("vehicleno", trip.getString("vehicleNumber"));
        i.putExtra("starttime", trip.getString("time"));
        i.putExtra("endtime", trip.getString("stopTime"));
        // Distance and fuel go in as strings made from the doubles (12.5 becomes "12.5"), the
        // coordinates as doubles; a Bundle gives null when an extra is read back as another type.
        i.putExtra("distance", String.valueOf(analysis.getDouble("distance_travelled")));
        i.putExtra("startloc", analysis.getString("start_location"));
        i.putExtra("endloc", analysis.getString("stop_location"));
        i.putExtra("startlat", trip.getJSONObject("startLatLon").getDouble("locLat"));
        i.putExtra("startlon", trip.getJSONObject("startLatLon").getDouble("locLon"));
        i.putExtra("endlat", trip.getJSONObject("stopLatLon").getDouble("locLat"));
        i.putExtra("endlon", trip.getJSONObject("stopLatLon").getDouble("locLon"));
        i.putExtra("fuel", String.valueOf(analysis.getDouble("total_fuel_used")));
        i.putExtra("triptype", "gps");
        // the reply comes after the first layout, as over a phone's network (the stand-in answers at once)
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TripDetails a = Robolectric.buildActivity(TripDetails.class, i).setup().get();
        Phone.settle(0);
        // Each held task runs on its own new thread, so its result arrives while the loop below is
        // polling rather than during setup.
        for (Runnable r : held) new Thread(r).start();
        TextView avg = a.findViewById(R.id.avgspeed);
        // Stops as soon as the text is non-empty, after at most 100 rounds; if it never fills, the
        // first assert compares against an empty string.
        for (int k = 0; k < 100 && avg.getText().length() == 0; k++) Phone.settle(100);

        // getInt truncates, so an avg_speed of 42.7 must show as "42".
        assertEquals(String.valueOf(analysis.getInt("avg_speed")), avg.getText().toString());
        assertEquals(trip.getString("vehicleNumber"), ((TextView) a.findViewById(R.id.tripmobile)).getText().toString());
        assertEquals(analysis.getString("start_location"), ((TextView) a.findViewById(R.id.tripstartloc)).getText().toString());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.driverroutemap)).getMapAsync(map::set);
        // If the map callback has not run by this point, map.get() is null and the asserts below
        // throw NullPointerException.
        Phone.settle(0);
        JSONArray path = new JSONArray(new JSONObject(PremiumSession.post("newtriproutes3",
                new JSONObject().put("id", trip.getString("_id")).put("acckey", "ACC-ASHA-0001").toString(), true))
                .getJSONObject("data").getJSONObject("output").getJSONObject("analysis").getString("speed_json"));
        assertEquals(1, map.get().getPolylines().size());
        // One polyline point per element of speed_json, which arrives as a JSON string and is
        // parsed into an array above.
        assertEquals(path.length(), map.get().getPolylines().get(0).getPoints().size());
        assertEquals(2, map.get().getMarkers().size());
    }
}
