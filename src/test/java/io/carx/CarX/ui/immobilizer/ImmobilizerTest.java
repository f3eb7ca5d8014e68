/*
 * Robolectric tests of the Immobilizer activity and its ImmCustomAdapter for the signed-in
 * account's four vehicles. openList waits until the adapter holds four rows, position finds a row
 * by plate, and row binds a fresh holder for it. The second test sets the adapter's dialog and
 * clickedPosition fields by hand and calls setStatus and checkImmobiStatus directly. It reads the
 * outcome from toasts, the model's status and the server's immob_data_vehicles2 reply.
 */
package io.carx.CarX.ui.immobilizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImmobilizerTest {

    private static ImmCustomAdapter openList(Immobilizer a) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.immoblistView);
        // Phone.waitFor reports whether the condition came true within 10000 ms; asserting it
        // makes a timeout fail here rather than as a null adapter later.
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 10000));
        return (ImmCustomAdapter) list.getAdapter();
    }

    private static int position(ImmCustomAdapter adapter, String plate) {
        for (int i = 0; i < adapter.arrayList.size(); i++) {
            // Plates are compared with equals on getVehicle; a plate not in the list ends in an
            // AssertionError carrying that plate.
            if (adapter.arrayList.get(i).getVehicle().equals(plate)) return i;
        }
        throw new AssertionError(plate);
    }

    /** The row as the list shows it. */
    private static View row(Immobilizer a, ImmCustomAdapter adapter, String plate) {
        // Binding a new holder shows the row as the adapter builds it, whichever rows the list has
        // laid out.
        ImmCustomAdapter.MyViewHolder holder = adapter.onCreateViewHolder(a.findViewById(R.id.immoblistView), 0);
        adapter.onBindViewHolder(holder, position(adapter, plate));
        return holder.itemView;
    }

    /**
     * The immobiliser list from the server: relay rows show their state, the others the relay
     * offer at the store's price; the account's vehicles are all suspended, so rows are dimmed
     * and a tap says so.
     */
    @Test
    public void listsRelaysAndOffersAndKeepsSuspendedVehiclesLocked() throws Exception {
        Phone.signIn();
        Immobilizer a = Robolectric.buildActivity(Immobilizer.class).setup().get();
        ImmCustomAdapter adapter = openList(a);
        Phone.screenshot(a, "Immobilizer");
        View relay = row(a, adapter, "MH12AB1234");
        assertEquals("ON", ((TextView) relay.findViewById(R.id.statustext)).getText().toString());
        View noRelay = row(a, adapter, "MH12CD5678");
        Button buy = noRelay.findViewById(R.id.buybtn);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // Only checks for a positive whole rupee amount with no leading zero, so the test holds
        // whatever the store's price is.
        assertTrue(buy.getText().toString(), buy.getText().toString().matches("Activate Engine Lock ₹[1-9]\\d*"));
        // Suspended rows are drawn at half alpha; the 0.01 delta allows float rounding.
        assertEquals(0.5f, relay.findViewById(R.id.content_lay).getAlpha(), 0.01);
        relay.findViewById(R.id.content_lay).performClick();
        assertEquals(a.getString(R.string.immob_vehsusptoast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Switching the engine off (the step behind the suspension check): the command is kept by the
     * server and the device's reply read 8 s later is shown; a failed read puts the row back.
     */
    @Test
    public void switchOffIsReadBackAndAFailedReadReverts() throws Exception {
        Phone.signIn();
        Immobilizer a = Robolectric.buildActivity(Immobilizer.class).setup().get();
        ImmCustomAdapter adapter = openList(a);
        int pos = position(adapter, "MH14EF9012");
        ImmOutputModel truck = adapter.arrayList.get(pos);
        // setStatus relies on the dialog and clickedPosition that a row tap would set; they are
        // set here by hand so the suspension check a tap meets is passed over.
        adapter.dialog = new AlertDialog.Builder(a).create();
        adapter.clickedPosition = pos;
        adapter.setStatus(false, truck.getCarId(), truck.getVehicle());
        // The model is set to the requested state, as the row's switch would set it, before the
        // reply is read.
        truck.setStatus("Inactive");
        // The device's reply is read 8 s after the command, so the wait allows 14 s.
        assertTrue(Phone.waitFor(() -> "Device replied: engine immobilised".equals(ShadowToast.getTextOfLatestToast()), 14000));
        assertEquals("Inactive", truck.getStatus());
        // The server's vehicle list must now carry the Inactive state for this plate.
        assertTrue(TrackingHelpers.post("immob_data_vehicles2", "acckey", "ACC-ASHA-0001").toString().contains("\"vehicle\":\"MH14EF9012\",\"immobilize\":\"Inactive\""));

        // the device never switched it back on: the read says so and the row returns to OFF
        truck.setStatus("Active");
        // A switch-on whose command the device never answered: the failed read must put the model
        // back to Inactive.
        adapter.checkImmobiStatus(truck.getCarId(), "Active", true);
        assertTrue(Phone.waitFor(() -> "No reply from the device for this command".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("Inactive", truck.getStatus());
        // Sends the Active command to the server directly, so the server's state for car 103 is
        // switched on again after the test.
        TrackingHelpers.post("api/sendSMStoDeviceForImmobilizerOnOff", "carId", "103", "state", "Active");
    }
}
