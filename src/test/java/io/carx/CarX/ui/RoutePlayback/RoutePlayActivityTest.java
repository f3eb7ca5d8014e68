/*
 * Robolectric tests check RoutePlayActivity's stop counting and playback. The first test opens
 * yesterday for car 102 and fetches routeplay2 itself for that IST day. It recounts stops by the
 * same rule and compares the count, distance and event list, then moves the seek bar and plays.
 * The second test serves a fixed track list from a local HTTP server and runs the activity's
 * RouteData task against it. That isolates how runs of ignition-off reports fold into stops.
 */
package io.carx.CarX.ui.RoutePlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.trips.PremiumSession;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RoutePlayActivityTest {

    @Rule
    public final PremiumSession.India india = new PremiumSession.India();

    /**
     * One vehicle's day, with the extras DriverDetails sends (carId, date yyyyMMdd, vtype): the
     * route of that day from routeplay2, its stops (ignition off, more than two minutes after the
     * last ignition-off report) in the list, and playback showing the time and speed of each report.
     */
    @Test
    public void playsOneVehiclesDayWithIgnitionStops() throws Exception {
        PremiumSession.start();
        Calendar day = Calendar.getInstance();
        // "Yesterday" is taken in the JVM default zone and sent as yyyyMMdd, the format the date
        // extra uses.
        day.add(Calendar.DAY_OF_MONTH, -1);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day.getTime());
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), RoutePlayActivity.class);
        i.putExtra("carId", 102);
        i.putExtra("date", date);
        i.putExtra("vtype", "Bike");
        RoutePlayActivity a = Robolectric.buildActivity(RoutePlayActivity.class, i).setup().get();
        TextView stops = a.findViewById(R.id.stopscount);
        // Polls up to 100 times at 100 ms, about ten seconds, until the stop count is filled.
        // Nothing asserts here; the checks below fail if it never fills.
        for (int k = 0; k < 100 && stops.getText().length() == 0; k++) Phone.settle(100);

        // Midnight of that calendar day in IST, in epoch seconds. The request window runs from s
        // to s + 86399, the day's last second inclusive.
        Calendar start = Calendar.getInstance(PremiumSession.IST);
        start.setTime(day.getTime());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long s = start.getTimeInMillis() / 1000;
        JSONObject out = new JSONObject(PremiumSession.post("routeplay2", new JSONObject().put("carId", "102").put("acckey", "ACC-ASHA-0001")
                .put("start", String.valueOf(s)).put("end", String.valueOf(s + 86399)).toString(), true)).getJSONObject("data").getJSONObject("output");
        JSONArray tracks = out.getJSONArray("tracks");
        int expected = 0;
        double last = 0;
        // Reports with a nonzero "239" event are skipped. An off report opens a new stop when it
        // is the first one, or more than 120 s after the previous off report. For example, off
        // reports at 1000, 1060 and 1300 count as 2, because 60 s is within the gap and 240 s is
        // not.
        for (int k = 0; k < tracks.length(); k++) {
            JSONObject p = tracks.getJSONObject(k);
            if (p.getJSONObject("events").getInt("239") != 0) continue;
            if (last == 0 || p.getDouble("time") - last > 120) expected++;
            last = p.getDouble("time");
        }
        // At least two stops are required, so the gap rule is actually exercised by the fetched
        // day.
        assertTrue(expected > 1);
        assertEquals(String.valueOf(expected), stops.getText().toString());
        assertEquals(out.getJSONArray("stats").getJSONObject(0).getInt("original_distance") + " km",
                ((TextView) a.findViewById(R.id.distance)).getText().toString());
        assertEquals(expected, ((RecyclerView) a.findViewById(R.id.events)).getAdapter().getItemCount());

        SeekBar seek = a.findViewById(R.id.timeseek);
        // The seek bar has one step per report, so its maximum is the last track index.
        assertEquals(tracks.length() - 1, seek.getMax());
        // Jumping to report 40 needs at least 41 tracks. After a short run, the time label starts
        // with the day as ddMMMyyyy and the speed label shows that report's speed followed by a
        // space.
        seek.setProgress(40);
        a.findViewById(R.id.pauseplaybtn).performClick();
        RoutePlayMainActivityTest.run(100);
        String shown = ((TextView) a.findViewById(R.id.time)).getText().toString();
        assertTrue(shown, shown.startsWith(new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH).format(day.getTime())));
        assertEquals(tracks.getJSONObject(40).getInt("speed") + " ", ((TextView) a.findViewById(R.id.currspeed)).getText().toString());
        RoutePlayMainActivityTest.run(2000);
        // Two more seconds of playback must carry the bar past report 41, showing that play
        // advances on its own.
        assertTrue(seek.getProgress() > 41);
    }

    /** A vehicle parked with ignition off and still reporting each minute: the whole stay is one stop. */
    @Test
    public void parkedReportsMakeOneStop() throws Exception {
        PremiumSession.start();
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), RoutePlayActivity.class);
        i.putExtra("carId", 999);
        i.putExtra("date", new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        i.putExtra("vtype", "Bike");
        RoutePlayActivity a = Robolectric.buildActivity(RoutePlayActivity.class, i).setup().get();
        // Gives the activity's own startup a second before the test starts its RouteData run.
        Phone.settle(1000);
        // {time, ignition}: off from 1100 to 1280 with a report each minute, on at 1400, off at 1500
        int[][] day = {{1000, 1}, {1100, 0}, {1160, 0}, {1220, 0}, {1280, 0}, {1400, 1}, {1500, 0}};
        // Latitude steps by 0.001 per report so every point differs. The ignition value goes into
        // events "239", the field the stop rule reads.
        JSONArray tracks = new JSONArray();
        for (int k = 0; k < day.length; k++) {
            tracks.put(new JSONObject().put("lat", 18.5 + k * 0.001).put("lng", 73.85).put("time", day[k][0])
                    .put("speed", 0).put("events", new JSONObject().put("239", day[k][1])));
        }
        String body = new JSONObject().put("status", "success").put("data", new JSONObject()
                .put("output", new JSONObject().put("tracks", tracks))).toString();
        // The server answers every path with the same body. The trace gives one stop for the off
        // reports at 1100–1280, each 60 s apart. The on report at 1400 is skipped, and 1500 is 220
        // s after 1280, so it opens a second stop: "2".
        com.sun.net.httpserver.HttpServer server = Phone.serve(path -> body);
        try {
            // RouteData is an inner class of the activity, built with an empty map and the local
            // server's base URL and run on its own thread.
            new Thread(a.new RouteData(new java.util.HashMap<>(), Phone.base(server))).start();
            TextView stops = a.findViewById(R.id.stopscount);
            assertTrue(Phone.waitFor(() -> stops.getText().length() > 0, 10000));
            assertEquals("2", stops.getText().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }
}
