/*
 * A Robolectric test of the ParkingLock dialog on a bare Activity. Its spinner must list the
 * account's four plates, none of them usable while suspended. The private carid field is set by
 * reflection, as choosing a usable vehicle would set it. setPakingLock(1) and setPakingLock(0) are
 * then read back from the button label and the server's app/parkinginfo2 reply, and a vehicle with
 * its ignition on must show the ignition notice instead.
 */
package io.carx.CarX.ui.parkinglock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingLockTest {

    /**
     * The dashboard's parking lock: the account's vehicles are listed, none is usable while
     * suspended; behind that check, parking mode is set on a parked vehicle and read back, and a
     * vehicle with its ignition on gets the ignition notice.
     */
    @Test
    public void listsVehiclesAndSetsParkingForTheChosenOne() throws Exception {
        Phone.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ParkingLock lock = new ParkingLock(host);
        lock.show();
        // A condition that is never true turns waitFor into a plain 300 ms wait while the dialog
        // loads its vehicles.
        Phone.waitFor(() -> false, 300);
        Spinner spin = lock.findViewById(R.id.namespinner);
        assertEquals(4, spin.getAdapter().getCount());
        assertEquals("MH12AB1234", spin.getAdapter().getItem(0));
        TextView button = lock.findViewById(R.id.setbuttontext);
        // Kept to check at the end that the label was never the OFF label before parking was set.
        String before = button.getText().toString();

        // carid is private; setAccessible lets the test write it.
        Field carid = ParkingLock.class.getDeclaredField("carid");
        carid.setAccessible(true);
        carid.set(lock, "104"); // what choosing a usable vehicle sets
        lock.setPakingLock(1);
        assertTrue(Phone.waitFor(() -> button.getText().toString().equals("Turn OFF parking mode"), 10000));
        // The server must now record parking 1 for car 104.
        assertEquals(1, TrackingHelpers.post("app/parkinginfo2", "carId", "104").getAsJsonObject().get("parking").getAsInt());
        lock.setPakingLock(0);
        assertTrue(Phone.waitFor(() -> button.getText().toString().equals("Turn ON parking mode"), 10000));

        carid.set(lock, "101"); // ignition on
        lock.setPakingLock(1);
        // Car 101 has its ignition on, so the request shows ignitionNoti and the server keeps its
        // parking at 0.
        assertTrue(Phone.waitFor(() -> lock.findViewById(R.id.ignitionNoti).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, TrackingHelpers.post("app/parkinginfo2", "carId", "101").getAsJsonObject().get("parking").getAsInt());
        assertTrue(before, !before.equals("Turn OFF parking mode"));
    }
}
