/*
 * Drives the order history screen against FleetServer. It signs in, waits for the purchases list
 * to fill, and checks a failed entry's label and colour. It then attaches a saved address to a
 * booking through the AddressDialog and saves it. The whole body runs inside
 * SettingsHelpers.keeping with the "purchases" key. The last step polls the server's purchases
 * array until some booking carries a non-empty address. Each step waits through Phone.waitFor
 * because the list, the dialog and the server write all arrive asynchronously.
 */
package io.carx.CarX.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /** Home's drawer "my orders": the purchases show; a booking gets a saved address attached. */
    @Test
    public void historyShowsAndBookingGetsAddress() throws Exception {
        SettingsHelpers.keeping(new String[]{"purchases"}, () -> {
            Phone.signIn();
            ActivityController<OrderHistory> c = Robolectric.buildActivity(OrderHistory.class).setup();
            OrderHistory a = c.get();
            RecyclerView list = a.findViewById(R.id.history_list);
            // The adapter check comes first, so the child count is only trusted once data has been
            // bound. The test fails if this does not happen within the 10000 wait.
            assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000));
            SettingsHelpers.shot(a, "OrderHistory");
            View booking = null;
            // Every bound row is scanned. If several titles contain "Booking", the last such row
            // is the one kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.itemtitle)).getText().toString().contains("Booking")) booking = row;
            }
            assertTrue(booking != null);
            // The second bound row is expected to be the failed purchase. Its status text must
            // also be drawn in red_500, compared against the colour resolved from the activity.
            TextView failed = (TextView) list.getChildAt(1).findViewById(R.id.status);
            assertEquals("Failed", failed.getText().toString());
            assertEquals(a.getColor(R.color.red_500), failed.getCurrentTextColor());
            View add = booking.findViewById(R.id.add_address);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            // The dialog is matched by class because ShadowDialog.getLatestDialog returns
            // whichever dialog was shown last.
            assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof io.carx.CarX.ui.Store.newStore.AddressDialog, 10000));
            Dialog d = ShadowDialog.getLatestDialog();
            RecyclerView addresses = d.findViewById(R.id.address_recycle);
            assertTrue(Phone.waitFor(() -> addresses.getChildCount() > 0, 3000));
            // Applying the first saved address is what must make save_address visible on the
            // booking row; that is checked after a 100 settle.
            addresses.getChildAt(0).findViewById(R.id.applybtn).performClick();
            Phone.settle(100);
            View save = booking.findViewById(R.id.save_address);
            assertEquals(View.VISIBLE, save.getVisibility());
            save.performClick();
            FleetServer s = FleetServer.start();
            JsonObject kept = null;
            assertTrue(Phone.waitFor(() -> {
                for (JsonElement e : s.data.getAsJsonArray("purchases")) {
                    JsonObject p = e.getAsJsonObject();
                    // A purchase counts only when its product_type is "booking" and its address
                    // string is non-empty. A booking still without an address keeps the poll
                    // waiting until it times out.
                    if ("booking".equals(p.get("product_type").getAsString()) && !p.get("address").getAsString().isEmpty()) return true;
                }
                return false;
            }, 10000));
        });
    }
}
