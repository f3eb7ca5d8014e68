/*
 * Robolectric tests for creating a geofence with geofencenewone. The screen is opened from
 * Zonelist's add button, a centre is set by a map tap or a Places pick, vehicles are chosen in a
 * dialog and the zone is saved. FixedAddressGeocoder replaces the Geocoder so each test decides
 * the address text the screen receives. A saved zone is checked in FleetServer's data and, in the
 * first test, in a fresh Zonelist.
 */
package io.carx.CarX.ui.GeofenceNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import io.carx.CarX.FixedAddressGeocoder;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.OwnerToolHelpers;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedAddressGeocoder.class)
public class geofencenewoneTest {

    /**
     * The OwnerToolHelpers.Around rule, built with false, wraps every test in this class.
     */
    @org.junit.Rule
    public final OwnerToolHelpers.Around around = new OwnerToolHelpers.Around(false);

    /** Zonelist's add button opens the creation screen, with its map ready. */
    private static geofencenewone openFromZonelist(GoogleMap[] map) throws Exception {
        Zonelist z = Robolectric.buildActivity(Zonelist.class).setup().get();
        z.findViewById(R.id.add_button).performClick();
        Intent next = shadowOf(z).getNextStartedActivity();
        assertEquals(geofencenewone.class.getName(), next.getComponent().getClassName());
        geofencenewone g = Robolectric.buildActivity(geofencenewone.class, next).setup().get();
        ((SupportMapFragment) g.getSupportFragmentManager().findFragmentById(R.id.playmap2)).getMapAsync(m -> map[0] = m);
        Phone.settle(300);
        return g;
    }

    /**
     * Locks the shared data while reading, since server threads write it. The match is deep-copied
     * so later changes do not alter it. Returns null when no zone has that name.
     */
    private static JsonObject zoneNamed(String name) {
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("zones")) {
                if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times at 100 ms for the zone to reach the server. The extra 200 ms then lets
     * the screen handle the reply, finishing and showing its toast.
     */
    private static JsonObject save(geofencenewone g, String name) throws Exception {
        ((EditText) g.findViewById(R.id.geoname)).setText(name);
        g.findViewById(R.id.button).performClick();
        for (int i = 0; i < 100 && zoneNamed(name) == null; i++) Phone.settle(100);
        Phone.settle(200);
        return zoneNamed(name);
    }

    /** A point tapped on the map, two of the vehicles chosen, saved: the server keeps the zone and the list shows it. */
    @Test
    public void createsAZoneAtATappedPoint() throws Exception {
        Phone.signIn();
        GoogleMap[] map = new GoogleMap[1];
        geofencenewone g = openFromZonelist(map);
        LatLng at = new LatLng(18.5204, 73.8567);
        FixedAddressGeocoder.names("Shivajinagar, Pune, Maharashtra 411005");
        map[0].performMapClick(at);
        Phone.settle(600);
        // The tap draws one circle at the tapped point with a default radius of 500 m.
        assertEquals(1, map[0].getCircles().size());
        assertEquals(at, map[0].getCircles().get(0).getCenter());
        assertEquals(500.0, map[0].getCircles().get(0).getRadius(), 0.01);

        g.findViewById(R.id.status1).performClick();
        Phone.settle(100);
        AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // the dialog opens with every vehicle ticked; untick the last two
        int n = d.getListView().getCount();
        shadowOf(d.getListView()).performItemClick(n - 1);
        shadowOf(d.getListView()).performItemClick(n - 2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(100);
        // The label can contain a double space, so it is collapsed before comparing.
        assertEquals((n - 2) + " vehicles", ((TextView) g.findViewById(R.id.status1)).getText().toString().replace("  ", " "));

        JsonObject zone = save(g, "Shivajinagar yard");
        assertNotNull(zone);
        assertEquals(at.latitude, zone.getAsJsonObject("location").get("lat").getAsDouble(), 1e-9);
        assertEquals(at.longitude, zone.getAsJsonObject("location").get("lon").getAsDouble(), 1e-9);
        assertTrue(zone.getAsJsonObject("location").get("address").getAsString().startsWith("Shivajinagar, Pune"));
        JsonArray vehicles = zone.getAsJsonArray("vehicles");
        assertEquals(n - 2, vehicles.size());
        assertTrue(g.isFinishing());
        assertEquals(g.getString(R.string.geofence_geosuccess), ShadowToast.getTextOfLatestToast());

        // A fresh Zonelist reloads from the server; the new zone must be the last row.
        Zonelist z = Robolectric.buildActivity(Zonelist.class).setup().get();
        RecyclerView list = ZonelistTest.loadedList(z);
        ZoneAdapter adapter = (ZoneAdapter) list.getAdapter();
        assertEquals("Shivajinagar yard", adapter.arrayList.get(adapter.getItemCount() - 1).getName());
    }

    /**
     * A place handed to the Places field moves the circle there; a short name is refused; saved
     * with every vehicle, at that place even when the geocoder then names no address.
     */
    @Test
    public void createsAZoneAtASearchedPlace() throws Exception {
        Phone.signIn();
        GoogleMap[] map = new GoogleMap[1];
        geofencenewone g = openFromZonelist(map);
        LatLng at = new LatLng(18.7606, 73.8636);
        FixedAddressGeocoder.names("Chakan MIDC, Pune, Maharashtra 410501");
        AutocompleteSupportFragment places = (AutocompleteSupportFragment) g.getSupportFragmentManager().findFragmentById(R.id.geoLocation);
        // Simulates a pick in the Places field; the screen moves the circle to the place's
        // coordinates.
        places.selectPlace(Place.builder().setId("p1").setName("Chakan MIDC").setAddress("Chakan MIDC, Pune").setLatLng(at).build());
        Phone.settle(600);
        assertEquals(at, map[0].getCircles().get(0).getCenter());
        g.findViewById(R.id.status1).performClick();
        Phone.settle(100);
        AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming without changes keeps every vehicle ticked.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(100);
        // a name under four letters is refused before anything is sent
        ((EditText) g.findViewById(R.id.geoname)).setText("Gat");
        g.findViewById(R.id.button).performClick();
        assertEquals(g.getString(R.string.geofence_validatezonname), ShadowToast.getTextOfLatestToast());

        // With no address from the geocoder, the zone must still be saved at the picked
        // coordinates.
        FixedAddressGeocoder.names(null);
        JsonObject zone = save(g, "Chakan plant gate");
        assertNotNull(zone);
        assertEquals(at.latitude, zone.getAsJsonObject("location").get("lat").getAsDouble(), 1e-9);
        assertEquals(d.getListView().getCount(), zone.getAsJsonArray("vehicles").size());
    }
}
