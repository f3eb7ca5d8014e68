package io.carx.CarX.ui.DriverTrackMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.AreaC;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverMapTest {

    /** The old driver map (nothing starts it): with the extras it reads it loads the day's track by the device's number. */
    @Test
    public void opensAndDrawsTheDayTrack() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DriverMap.class)
                .putExtra("drivername", "Ravi Patil").putExtra("drivervehicleno", "MH12AB1234")
                .putExtra("driverphone", "5550100101").putExtra("lat", 73.8567).putExtra("lon", 18.5204)
                .putExtra("ignitionstatus", true).putExtra("enginestate", true)
                .putExtra("statechange", String.valueOf(System.currentTimeMillis() / 1000 - 600))
                .putExtra("vtype", "car").putExtra("lastupdate", String.valueOf(System.currentTimeMillis() / 1000 - 45));
        DriverMap a = Robolectric.buildActivity(DriverMap.class, intent).setup().get();
        GoogleMap map = AreaC.map(a, R.id.map);
        assertTrue(AreaC.waitFor(() -> !map.getPolylines().isEmpty(), 10000));
        assertTrue(map.getPolylines().get(0).getPoints().size() > 10);
    }
}
