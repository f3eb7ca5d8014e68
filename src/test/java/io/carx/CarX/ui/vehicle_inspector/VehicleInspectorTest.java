/*
 * Waits for the Dashboard's map to show fleet markers, taps the OBD button and checks that the
 * started intent carries the vehicle list. It then runs VehicleInspector on that intent and
 * compares its fuel level with the first vehicle of FleetServer's data.
 */
package io.carx.CarX.ui.vehicle_inspector;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.dashboard.Dashboard;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleInspectorTest {

    /** The Dashboard hands the inspector its vehicles; the first one's OBD readings come from newmap2. */
    @Test
    public void inspectorShowsReadingsOfFirstVehicle() throws Exception {
        Home home = HomeTabs.home();
        HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
        Dashboard dash = (Dashboard) HomeTabs.shown(home, "Dashboard");
        // A one-element array gives the map callback a slot it can write from inside the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dash.getChildFragmentManager().findFragmentById(R.id.dashmap)).getMapAsync(m -> map[0] = m);
        // Markers on the map are taken as the sign that the fleet has loaded before the button is
        // tapped.
        HomeTabs.waitFor("fleet loaded", 8000, () -> map[0] != null && !map[0].getMarkers().isEmpty());
        dash.requireView().findViewById(R.id.obdfeatures).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VehicleInspector.class.getName(), next.getComponent().getClassName());
        // The extra itself is the failure message, so a miss prints the whole list.
        assertTrue(next.getStringExtra("obdvehicle_array"), next.getStringExtra("obdvehicle_array").contains("5550100101"));

        ActivityController<VehicleInspector> c = Robolectric.buildActivity(VehicleInspector.class, next).setup();
        try {
            TextView fuel = c.get().findViewById(R.id.fuel_level_text);
            HomeTabs.waitFor("readings", 8000, () -> fuel.getText().toString().endsWith("%"));
            // fuel_level is read as an int and suffixed with %, e.g. 63 gives "63%".
            com.google.gson.JsonObject v = standin.server.FleetServer.start().data.getAsJsonArray("vehicles").get(0).getAsJsonObject();
            assertEquals(v.get("fuel_level").getAsInt() + "%", fuel.getText().toString());
            assertEquals("Active", ((TextView) c.get().findViewById(R.id.status_text)).getText().toString());
        } finally {
            // Runs even when a wait or assert throws, so the activity is paused, stopped and
            // destroyed before the next test.
            c.pause().stop().destroy();
        }
    }
}
