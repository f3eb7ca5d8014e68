/*
 * Runs the address book screen through a full create, edit and delete cycle against FleetServer's
 * addresses array. The array held in server is the live one, so each change is checked by reading
 * it directly. A deep copy taken first is put back in finally. rows and row wait for the
 * RecyclerView to catch up with asynchronous loads. type fills a field in a dialog, since the
 * create and edit forms are dialogs fetched with ShadowDialog.getLatestDialog.
 */
package io.carx.CarX.ui.Addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class MyAddressesTest {

    /**
     * Settles in 100 ms steps, at most 50 times, until the adapter reports the expected count,
     * then settles once more so the rows are laid out. Returns -1 if no adapter was ever set,
     * otherwise the actual count. The caller asserts that count, so a timeout shows up as a
     * mismatch.
     */
    private static int rows(RecyclerView list, int expected) throws Exception {
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getItemCount() != expected); i++) Phone.settle(100);
        Phone.settle(100);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling first gives the row at this position a view holder. Without it,
        // findViewHolderForAdapterPosition can return null for an off-screen row and the caller
        // throws.
        list.scrollToPosition(position);
        Phone.settle(200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** The list comes from the server; a new address is added, edited (its country kept) and deleted. */
    @Test
    public void listCreateEditDelete() throws Exception {
        Session.phone();
        Session.store();
        JsonArray server = FleetServer.start().data.getAsJsonArray("addresses");
        JsonArray saved = server.deepCopy();
        try {
            MyAddresses screen = Robolectric.buildActivity(MyAddresses.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.address_recycle);
            assertEquals(2, rows(list, 2));
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Asha Verma", ((TextView) first.findViewById(R.id.name)).getText().toString());

            screen.findViewById(R.id.addaddress_fab).performClick();
            Dialog create = ShadowDialog.getLatestDialog();
            type(create, R.id.name, "Asha Verma");
            type(create, R.id.phone, "9876543210");
            type(create, R.id.house, "12 Lake View");
            type(create, R.id.area, "Baner");
            type(create, R.id.pin, "411045");
            type(create, R.id.city, "Pune");
            type(create, R.id.country, "India");
            create.findViewById(R.id.addbtn).performClick();
            assertEquals(3, rows(list, 3));
            // The new address is appended at index 2 of the live array, after the two rows already
            // listed.
            JsonObject added = server.get(2).getAsJsonObject();
            assertEquals("Baner", added.get("area").getAsString());

            row(list, 2).findViewById(R.id.btnedit).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            // The edit dialog arrives pre-filled and country is never retyped. Only city changes,
            // and country must survive the save.
            assertEquals("India", ((TextView) edit.findViewById(R.id.country)).getText().toString());
            type(edit, R.id.city, "Pimpri");
            edit.findViewById(R.id.addbtn).performClick();
            // Polls the stored server object rather than the list, because the edit is confirmed
            // by the server copy changing.
            for (int i = 0; i < 50 && !"Pimpri".equals(added.get("city").getAsString()); i++) Phone.settle(100);
            assertEquals("Pimpri", added.get("city").getAsString());
            assertEquals("India", added.get("country").getAsString());

            row(list, 2).findViewById(R.id.btndelete).performClick();
            assertEquals(2, rows(list, 2));
            assertEquals(2, server.size());
            // Baner appears only in the added address, so its absence shows that this entry, not
            // an earlier one, was removed.
            assertTrue(!server.toString().contains("Baner"));
        } finally {
            // Replaces the addresses member with the saved copy. The local server variable still
            // refers to the old array, which is no longer in the data.
            FleetServer.start().data.add("addresses", saved);
        }
    }
}
