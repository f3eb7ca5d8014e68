/*
 * Tests the toll cost form and the toll map it leads to. place() selects a place in each
 * autocomplete fragment. ask() fills the vehicle and trip type, submits, waits for the progress
 * dialog to close and returns the Intent that was started, or null if none was. The first test
 * follows that Intent into TollMapActivity and checks the totals, markers, list row and camera.
 * The second checks a route the server has no tolls for.
 */
package io.carx.CarX.ui.tollCostApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import io.carx.CarX.Phone;
import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
public class TollCostApiActivityTest {

    /**
     * This builds a Place with name, address and coordinates and hands it to selectPlace, as if
     * the user had picked it.
     */
    private static void place(TollCostApiActivity a, int id, String name, double lat, double lng) {
        ((AutocompleteSupportFragment) a.getSupportFragmentManager().findFragmentById(id)).selectPlace(
                Place.builder().setName(name).setAddress(name + ", Maharashtra").setLatLng(new LatLng(lat, lng)).build());
    }

    private static Intent ask(TollCostApiActivity a, String vehicle, String trip) throws Exception {
        ((AutoCompleteTextView) a.findViewById(R.id.AutoCompleteTextview)).setText(vehicle, false);
        ((AutoCompleteTextView) a.findViewById(R.id.AutoCompleteTextviewTrip)).setText(trip, false);
        a.findViewById(R.id.btnSubmit).performClick();
        // The helper waits up to 100 rounds of 100 ms while the request dialog shows, then 200 ms
        // more for the next activity to start.
        for (int i = 0; i < 100 && a.dialog.isShowing(); i++) Phone.settle(100);
        Phone.settle(200);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Premium features open the toll cost form: Pune to Mumbai for a bus, single trip. The server's
     * tolls open the toll map with their totals, a marker each, and a list row that focuses its marker.
     */
    @Test
    public void tollsOfARouteOnTheMap() throws Exception {
        Phone.signIn();
        TollCostApiActivity a = Robolectric.buildActivity(TollCostApiActivity.class).setup().get();
        place(a, R.id.toll_from, "Pune", 18.5204, 73.8567);
        place(a, R.id.toll_to, "Mumbai", 19.0760, 72.8777);
        Intent next = ask(a, "Bus/Truck", "Single Trip");
        assertNotNull(next);
        assertEquals(TollMapActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Toll_res> tolls = (ArrayList<Toll_res>) next.getSerializableExtra("datasend");
        assertEquals(2, tolls.size());
        // the server lists Talegaon first; the form hands them on reversed
        assertEquals("Khalapur Toll Plaza", tolls.get(0).getTollName());

        TollMapActivity m = Robolectric.buildActivity(TollMapActivity.class, next).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        Phone.settle(300);
        // bus factor 3.35 on a 160 Fastag toll: 536 each, cash twice that
        assertEquals("2144₹", ((TextView) m.findViewById(R.id.map_normal_toll)).getText().toString());
        assertEquals("1072.0₹", ((TextView) m.findViewById(R.id.map_fastag_toll)).getText().toString());
        assertEquals("2 tolls", ((TextView) m.findViewById(R.id.tollmap_toll_count)).getText().toString());
        assertEquals("Bus/Truck", ((TextView) m.findViewById(R.id.tollmap_veh_type)).getText().toString());
        assertEquals(2, map[0].getMarkers().size());

        RecyclerView list = m.findViewById(R.id.toll_final_adapter);
        // A RecyclerView creates no view holders until it is measured and laid out, so fixed 1080
        // by 2000 sizes make the rows exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Position 1 holds Talegaon because the list is reversed.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Talegaon Toll Plaza", ((TextView) row.findViewById(R.id.toll_final_adapter)).getText().toString());
        // The row shows cash as an integer, while the map's Fastag total carries ".0".
        assertEquals("1072", ((TextView) row.findViewById(R.id.toll_cash)).getText().toString());
        row.findViewById(R.id.viewpoint).performClick();
        // Tapping the row's view point hides the info panel and moves the camera onto that toll's
        // coordinates.
        assertEquals(View.GONE, m.findViewById(R.id.tollinfos).getVisibility());
        assertEquals(new LatLng(18.7291, 73.6862), map[0].getCameraPosition().target);
    }

    /** A route the server has no tolls for shows the support message and opens nothing. */
    @Test
    public void aRouteWithoutTollData() throws Exception {
        Phone.signIn();
        TollCostApiActivity a = Robolectric.buildActivity(TollCostApiActivity.class).setup().get();
        place(a, R.id.toll_from, "Nagpur", 21.1458, 79.0882);
        place(a, R.id.toll_to, "Goa", 15.2993, 74.1240);
        // Nothing is started for this route, so ask returns null.
        assertNull(ask(a, "Car/Jeep/Van", "Return Trip"));
        assertEquals(a.getString(R.string.tollcost_contactsupteam), ShadowToast.getTextOfLatestToast());
    }
}
