/*
 * Checks the geofence zone list in Robolectric against FleetServer's "zones" array. The list must
 * show every zone's address in server order, and the pause, resume and delete buttons must change
 * the zone on the server and redraw its row. loadedList waits for rows and forces a layout so
 * holders can be fetched, and zone() reads a zone back by id. The tests call loadedList again
 * after each change to get freshly bound rows.
 */
package io.carx.CarX.ui.GeofenceNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.OwnerToolHelpers;
import io.carx.CarX.ui.geofence.geozone_Adapter;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ZonelistTest {

    @org.junit.Rule
    public final OwnerToolHelpers.Around around = new OwnerToolHelpers.Around(false);

    static RecyclerView loadedList(Zonelist z) throws Exception {
        RecyclerView list = z.findViewById(R.id.zonelistView);
        // Polls up to 100 times, 100 ms apart, until the adapter exists and has a row; it carries
        // on even if none arrived.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) Phone.settle(100);
        // Lays out at 1080 by 4000 px, tall enough to bind the rows so
        // findViewHolderForAdapterPosition returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Returns the zone object itself, not a copy, matched on "_id", or null once the zone is gone.
     */
    static JsonObject zone(String id) {
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("zones")) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Dashboard's geofence card opens Zonelist: the account's zones come from the server. */
    @Test
    public void listsTheAccountsZones() throws Exception {
        Phone.signIn();
        Zonelist z = Robolectric.buildActivity(Zonelist.class).setup().get();
        RecyclerView list = loadedList(z);
        FleetServer s = FleetServer.start();
        com.google.gson.JsonArray zones;
        synchronized (s.data) {
            // Copied under the lock so the comparison below works on a fixed snapshot.
            zones = s.data.getAsJsonArray("zones").deepCopy();
        }
        // Same count and same order: row i must show zone i's location address.
        assertEquals(zones.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < zones.size(); i++) {
            geozone_Adapter.MyViewHolder row = (geozone_Adapter.MyViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(zones.get(i).getAsJsonObject().getAsJsonObject("location").get("address").getAsString(),
                    row.location.getText().toString());
        }
        // With zones present, the empty-list message stays hidden.
        assertEquals(View.GONE, z.findViewById(R.id.zonemessage).getVisibility());
    }

    /** Pause and resume change the zone's state on the server and redraw the row; delete removes it. */
    @Test
    public void pauseResumeAndDeleteAZone() throws Exception {
        Phone.signIn();
        Zonelist z = Robolectric.buildActivity(Zonelist.class).setup().get();
        RecyclerView list = loadedList(z);
        ZoneAdapter adapter = (ZoneAdapter) list.getAdapter();
        // Keeps the first zone's id and the row count to check the server and the list after each
        // action.
        String id = adapter.arrayList.get(0).getID();
        int count = adapter.getItemCount();
        geozone_Adapter.MyViewHolder row = (geozone_Adapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        row.btnpause.performClick();
        // Waits for the server's "pause" field to read "inactive".
        Phone.waitFor(() -> "inactive".equals(zone(id).get("pause").getAsString()), 10000);
        assertEquals("inactive", zone(id).get("pause").getAsString());
        Phone.settle(300);
        // Lays the list out again so the holder fetched next is the one bound after the redraw.
        loadedList(z);
        row = (geozone_Adapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        // A paused row shows only the unpause button.
        assertEquals(View.VISIBLE, row.btnunpause.getVisibility());
        assertEquals(View.GONE, row.btnpause.getVisibility());
        // the redrawn row has one chip per vehicle of the zone, not the old ones again
        assertEquals(adapter.arrayList.get(0).getVehicles().size(), row.vehicle_chip.getChildCount());

        row.btnunpause.performClick();
        Phone.waitFor(() -> "active".equals(zone(id).get("pause").getAsString()), 10000);
        assertEquals("active", zone(id).get("pause").getAsString());
        loadedList(z);
        row = (geozone_Adapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        // After resuming, the pause button shows again.
        assertEquals(View.VISIBLE, row.btnpause.getVisibility());

        row.btndelete.performClick();
        Phone.waitFor(() -> zone(id) == null, 10000);
        assertNull(zone(id));
        // Delete removes one row from the list as well as the zone from the server.
        assertEquals(count - 1, list.getAdapter().getItemCount());
    }
}
