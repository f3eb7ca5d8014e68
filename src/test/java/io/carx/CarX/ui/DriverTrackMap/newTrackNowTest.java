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
public class newTrackNowTest {

    /** Track now, as the vehicles tab opens it: today's route is drawn and the polled state shows. */
    @Test
    public void drawsTodaysRouteAndLiveState() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newTrackNow.class).putExtra("carId", "101");
        newTrackNow a = Robolectric.buildActivity(newTrackNow.class, intent).setup().get();
        GoogleMap map = AreaC.map(a, R.id.map);
        TextView plate = a.findViewById(R.id.driverVehicleNo);
        assertTrue(AreaC.waitFor(() -> !map.getPolylines().isEmpty() && plate.getText().length() > 0, 10000));
        AreaC.screenshot(a, "C1-newTrackNow");
        assertTrue(map.getPolylines().get(0).getPoints().size() > 10);
        assertEquals("MH12AB1234", plate.getText().toString());
    }
}
