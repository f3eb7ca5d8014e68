/*
 * Opens the older DriverMap screen with the extras a moving vehicle carries, then waits for two
 * separate results: speed text ending in " kmph" and a non-empty stops count. The activity is
 * paused, stopped and destroyed before the assertion, so it is torn down even when the wait timed
 * out. The wait's result is kept, so a timeout still fails with both texts in the message.
 */
package io.carx.CarX.ui.DriverTrackMap;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.carx.CarX.Phone;
import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
public class DriverMapTest {

    /** The older live map, started with a moving vehicle's extras: its speed comes from newmap, its day's stops from newtrackroutes. */
    @Test
    public void showsLiveSpeedAndTheDaysStops() throws Exception {
        Phone.signIn();
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), DriverMap.class)
                .putExtra("drivername", "Ravi Patil").putExtra("drivervehicleno", "MH12AB1234")
                .putExtra("driverphone", "5550100101").putExtra("lat", 18.52).putExtra("lon", 73.85)
                .putExtra("ignitionstatus", true).putExtra("enginestate", true).putExtra("statechange", "0")
                .putExtra("vtype", "car").putExtra("lastupdate", String.valueOf(System.currentTimeMillis() / 1000));
        ActivityController<DriverMap> c = Robolectric.buildActivity(DriverMap.class, i).setup();
        DriverMap map = c.get();
        TextView speed = map.findViewById(R.id.speed);
        TextView stops = map.findViewById(R.id.stopscount);
        // Both conditions are checked together because speed and stops come from different
        // requests that can finish in either order. The 10 s limit covers both.
        boolean shown = Phone.waitFor(() -> speed.getText().toString().endsWith(" kmph")
                && !stops.getText().toString().isEmpty(), 10000);
        c.pause().stop().destroy();
        assertTrue(speed.getText() + " / " + stops.getText(), shown);
    }
}
