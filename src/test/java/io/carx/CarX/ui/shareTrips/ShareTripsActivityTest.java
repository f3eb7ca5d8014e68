/*
 * Robolectric tests cover ShareTripsActivity and StartTripActivity, checking results against
 * FleetServer's in-memory data rather than only the screen. vehicle and last read that data under
 * its lock and return deep copies, so later server changes cannot alter what a test holds. row
 * forces a layout of the list so its view holders exist, then finds one by plate. Each test adds a
 * fresh vehicle before signing in, presses the trip buttons and polls server state until it
 * changes.
 */
package io.carx.CarX.ui.shareTrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.OwnerToolHelpers;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripsActivity;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTripsActivityTest {

    @org.junit.Rule
    public final OwnerToolHelpers.Around around = new OwnerToolHelpers.Around(false);

    private static final String PLATE = "MH12ZZ0077";

    /** The server's record of the vehicle (a copy), or of its trips. */
    static JsonObject vehicle(String carId) {
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("vehicles")) {
                // Returns the first vehicle with this carId, or null when none has it.
                if (e.getAsJsonObject().get("carId").getAsString().equals(carId)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    static int shareTrip(String carId) {
        JsonObject v = vehicle(carId);
        // A vehicle without "share_trip" counts as 0, meaning no trip is being shared.
        return v.has("share_trip") ? v.get("share_trip").getAsInt() : 0;
    }

    static JsonObject last(String key, String carId) {
        FleetServer s = FleetServer.start();
        JsonObject found = null;
        synchronized (s.data) {
            // Every entry is scanned and the last match kept, so the entry added latest for the
            // car wins. The result is null when the car has none.
            for (JsonElement e : s.data.getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("carId").getAsString().equals(carId)) found = e.getAsJsonObject().deepCopy();
            }
        }
        return found;
    }

    /** The list's row of the vehicle with this plate, once the poll has filled the list. */
    static shareTripAdapter.MyViewHolder row(ShareTripsActivity a, String plate) throws Exception {
        RecyclerView list = a.findViewById(R.id.sharelistview);
        Phone.waitFor(() -> a.vehicleAdapter != null && a.vehicleAdapter.getItemCount() > 0, 10000);
        // An exact 1080 × 6000 layout gives every row room to be laid out.
        // findViewHolderForAdapterPosition only returns holders for laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < a.vehicleAdapter.getItemCount(); i++) {
            shareTripAdapter.MyViewHolder h = (shareTripAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(i);
            if (h.vehicle.getText().toString().equals(plate)) return h;
        }
        return null;
    }

    private static StartTripActivity startTrip(Intent intent) {
        return Robolectric.buildActivity(StartTripActivity.class, intent).setup().get();
    }

    private static Fragment shown(StartTripActivity s) throws Exception {
        // The short settle lets the pending fragment transaction commit before the frame is read.
        Phone.settle(100);
        return s.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Premium features open Share trips: a vehicle just added offers START TRIP (the seeded ones
     * are suspended and dimmed); a manual start is kept by the server, the row then offers STOP
     * TRIP, and stopping opens the recorded trips.
     */
    @Test
    public void startsAManualTripAndStopsIt() throws Exception {
        String carId = OwnerToolHelpers.addNewVehicle(PLATE);
        Phone.signIn();
        ActivityController<ShareTripsActivity> ctl = Robolectric.buildActivity(ShareTripsActivity.class).setup();
        ShareTripsActivity a = ctl.get();
        // The seeded vehicle is suspended, so its row is compared with the newly added one, which
        // offers START TRIP.
        assertEquals("SUSPENDED", row(a, "MH12AB1234").status.getText().toString());
        shareTripAdapter.MyViewHolder h = row(a, PLATE);
        assertEquals("START TRIP", h.trackmebtn.getText().toString());
        h.trackmebtn.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StartTripActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(carId, next.getStringExtra("carId"));

        StartTripActivity s = startTrip(next);
        Fragment manual = shown(s);
        assertTrue(manual instanceof ManualStartFragment);
        manual.getView().findViewById(R.id.start_trip).performClick();
        // The server's share_trip flag turns 1 once the manual start is stored; the trip record
        // must say "manual".
        Phone.waitFor(() -> shareTrip(carId) == 1, 10000);
        JsonObject trip = last("sharedTrips", carId);
        assertNotNull(trip);
        assertEquals("manual", trip.get("st_type").getAsString());
        Phone.waitFor(s::isFinishing, 10000);
        assertTrue(s.isFinishing());

        // back on the list: onStart reads it again
        ctl.pause().stop().restart().start().resume();
        // row can throw while the list is being rebuilt, which counts as not yet.
        Phone.waitFor(() -> {
            try {
                return "STOP TRIP".contentEquals(row(a, PLATE).trackmebtn.getText());
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        h = row(a, PLATE);
        assertEquals("STOP TRIP", h.trackmebtn.getText().toString());
        h.trackmebtn.performClick();
        Phone.waitFor(() -> shareTrip(carId) == 0, 10000);
        assertTrue(last("sharedTrips", carId).has("stop"));
        Intent recorded = null;
        // Stopping starts the recorded trips screen only after the server answers, so this polls
        // up to 50 × 100 ms.
        for (int i = 0; i < 50 && recorded == null; i++) {
            Phone.settle(100);
            recorded = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(RecordedTripsActivity.class.getName(), recorded.getComponent().getClassName());
    }

    /**
     * An auto trip needs both places; swapped, they are sent the other way round, and the server
     * waits for the vehicle to leave. A manual start for a vehicle whose auto trip waits
     * ("autoini") first cancels that auto trip.
     */
    @Test
    public void autoTripThenAManualStartCancelsIt() throws Exception {
        String carId = OwnerToolHelpers.addNewVehicle(PLATE);
        Phone.signIn();
        Intent intent = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), StartTripActivity.class)
                .putExtra("carId", carId).putExtra("sttype", "");
        StartTripActivity s = startTrip(intent);
        s.findViewById(R.id.automatic).performClick();
        Fragment auto = shown(s);
        assertTrue(auto instanceof AutoStartFragment);
        auto.getView().findViewById(R.id.start_trip).performClick();
        // Starting with no places selected shows the error instead of sending anything.
        assertEquals(View.VISIBLE, auto.getView().findViewById(R.id.error_msg).getVisibility());

        ((AutocompleteSupportFragment) auto.getChildFragmentManager().findFragmentById(R.id.toll_from)).selectPlace(
                Place.builder().setName("Shivajinagar").setAddress("Shivajinagar, Pune").setLatLng(new LatLng(18.5308, 73.8475)).build());
        ((AutocompleteSupportFragment) auto.getChildFragmentManager().findFragmentById(R.id.toll_to)).selectPlace(
                Place.builder().setName("Lonavala").setAddress("Lonavala, Maharashtra").setLatLng(new LatLng(18.7546, 73.4062)).build());
        // After the swap, Lonavala is the start and Shivajinagar is the stop. So the stored start
        // address is Lonavala's, and the stop longitude is Shivajinagar's 73.8475.
        auto.getView().findViewById(R.id.swap).performClick();
        auto.getView().findViewById(R.id.start_trip).performClick();
        Phone.waitFor(() -> last("autoTrips", carId) != null, 10000);
        JsonObject waiting = last("autoTrips", carId);
        assertNotNull(waiting);
        assertEquals("Lonavala, Maharashtra", waiting.getAsJsonObject("start_location").get("address").getAsString());
        assertEquals(73.8475, waiting.getAsJsonObject("stop_location").get("lng").getAsDouble(), 1e-9);
        // While the auto trip waits, the vehicle's st_type is "autoini".
        assertEquals("autoini", vehicle(carId).get("st_type").getAsString());
        Phone.waitFor(s::isFinishing, 10000);
        assertTrue(s.isFinishing());

        // The same intent with sttype "autoini" reopens the screen. Its manual start must set
        // share_trip to 1 and remove the waiting auto trip.
        StartTripActivity again = startTrip(new Intent(intent).putExtra("sttype", "autoini"));
        shown(again).getView().findViewById(R.id.start_trip).performClick();
        Phone.waitFor(() -> shareTrip(carId) == 1, 10000);
        assertEquals(1, shareTrip(carId));
        assertEquals(null, last("autoTrips", carId));
    }
}
