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
import io.carx.CarX.ui.AreaC;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripAdapter;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class newDriverMapTest {

    /** The driver map as the vehicle list opens it: header, today's route, its stops, the live marker. */
    @Test
    public void drawsDayTrackStopsAndVehicle() throws Exception {
        AreaC.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newDriverMap.class).putExtra("carId", "101");
        newDriverMap a = Robolectric.buildActivity(newDriverMap.class, intent).setup().get();
        GoogleMap map = AreaC.map(a, R.id.map);
        RecyclerView stops = a.findViewById(R.id.recycler_view_stops);
        assertTrue(AreaC.waitFor(() -> !map.getPolylines().isEmpty() && stops.getAdapter() != null, 10000));
        AreaC.screenshot(a, "C2-newDriverMap");
        assertEquals("MH12AB1234", ((TextView) a.findViewById(R.id.driverVehicleNo)).getText().toString());
        int count = Integer.parseInt(((TextView) a.findViewById(R.id.stopscount)).getText().toString());
        assertTrue(count > 0);
        assertEquals(count, stops.getAdapter().getItemCount());
        int stopMarkers = 0;
        for (Marker m : map.getMarkers()) if (m.getTitle() != null && m.getTitle().startsWith("Stop: ")) stopMarkers++;
        assertEquals(count, stopMarkers);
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
        RecordedTripAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.tripbox).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(newDriverMap.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("carId"));
    }
}
