/*
 * Checks the fleet bird-view map screen in Robolectric. One test reaches it through the Dashboard
 * card and, with the seeded expiries, expects no cards. The other first moves car 101's expiries
 * ninety days ahead and expects one card and one marker. Each test builds MapView through an
 * ActivityController and tears it down in a finally block; the second also undoes its expiry
 * change there.
 */
package io.carx.CarX.ui.EagleMapView;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.carx.CarX.Home;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.dashboard.Dashboard;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * Reads a TextView's text by id; the cast fails if the id names anything other than a
     * TextView.
     */
    private static String text(MapView m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** The Dashboard's bird-view card opens MapView; birdview3 lists the fleet, whose expired (suspended) vehicles get no card. */
    @Test
    public void birdViewFromDashboardLeavesOutSuspendedVehicles() throws Exception {
        Home home = HomeTabs.home();
        HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
        ((Dashboard) HomeTabs.shown(home, "Dashboard")).requireView().findViewById(R.id.birdview_card).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MapView.class.getName(), next.getComponent().getClassName());
        // The activity is built from the exact intent the Dashboard started, so any extras the
        // Dashboard set reach MapView.
        ActivityController<MapView> c = Robolectric.buildActivity(MapView.class, next).setup();
        MapView m = c.get();
        try {
            RecyclerView cards = m.findViewById(R.id.infobox);
            HomeTabs.waitFor("bird view list", 8000, () -> cards.getAdapter() != null);
            // Settles 300 ms after the adapter appears, so a late list update would land before
            // the count of zero is checked.
            Phone.settle(300);
            assertEquals(0, cards.getAdapter().getItemCount());
            assertEquals("0", text(m, R.id.activecarcount));
        } finally {
            // Pause, stop and destroy run even when an assertion above fails, so the activity's
            // lifecycle always ends within the test.
            c.pause().stop().destroy();
        }
    }

    /** A vehicle with a running licence and AMC gets its card and marker; birdview4 then keeps it current. */
    @Test
    public void licensedVehicleGetsCardAndMarker() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Both expiry times are 90 × 86400 = 7,776,000 seconds past now, so car 101 is within its
        // term. The returned Runnable puts back the earlier values.
        Runnable restore = HomeTabs.expiries(new long[][]{{101, now + 90 * 86400L, now + 90 * 86400L}});
        ActivityController<MapView> c = null;
        try {
            HomeTabs.signIn();
            c = Robolectric.buildActivity(MapView.class).setup();
            MapView m = c.get();
            // A one-element array lets the map-ready callback hand the GoogleMap out of the
            // lambda.
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
            RecyclerView cards = m.findViewById(R.id.infobox);
            HomeTabs.waitFor("card of the licensed vehicle", 8000, () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
            // The marker may appear after the card, so it gets its own three-second wait.
            HomeTabs.waitFor("its marker", 3000, () -> map[0] != null && map[0].getMarkers().size() == 1);
            assertEquals("MH12AB1234", map[0].getMarkers().get(0).getTitle());
            assertEquals("1", text(m, R.id.activecarcount));
        } finally {
            restore.run();
            // c is still null if setup threw, and then there is nothing to tear down.
            if (c != null) c.pause().stop().destroy();
        }
    }
}
