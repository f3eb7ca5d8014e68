package io.carx.CarX.ui.dashboard;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** B1: Home opens the Dashboard tab; the map gets a marker per located vehicle from getallvehiclelocation2. */
    @Test
    public void dashboardTabShowsTheFleetMap() throws Exception {
        Home home = HomeTabs.home();
        HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
        Dashboard dash = (Dashboard) HomeTabs.shown(home, "Dashboard");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dash.getChildFragmentManager().findFragmentById(R.id.dashmap)).getMapAsync(m -> map[0] = m);
        HomeTabs.waitFor("markers", 8000, () -> map[0] != null && !map[0].getMarkers().isEmpty());
        HomeTabs.screenshot(home, "B1-dashboard");
        // A vehicle's licence has expired here: its info window shows the licence toast, not the live map.
        map[0].performInfoWindowClick(map[0].getMarkers().get(0));
        assertEquals(home.getString(R.string.dash_licexp), ShadowToast.getTextOfLatestToast());
    }
}
