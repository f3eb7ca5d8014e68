/*
 * Types a vehicle number into the RC details screen, searches, and checks the challan card against
 * the server's own challan list for that number. The count text must equal the list size, and the
 * amount text must equal the summed amounts followed by the Rs string.
 */
package io.carx.CarX.ui.RcApi;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.R;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RcdeailsActivityTest {

    /** Challans of a typed vehicle number (rcVerificationInfo): the card counts them and sums their amounts. */
    @Test
    public void challansOfAVehicle() throws Exception {
        HomeTabs.signIn();
        RcdeailsActivity a = Robolectric.buildActivity(RcdeailsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.vehicleNum)).setText("MH12AB1234");
        a.findViewById(R.id.searchBtn).performClick();
        TextView total = a.findViewById(R.id.challanCardTotal);
        // Waits up to 5000 ms for the count text to appear.
        HomeTabs.waitFor("challan card", 5000, () -> total.getText().length() > 0);
        com.google.gson.JsonArray challans = standin.server.FleetServer.start().data.getAsJsonObject("challans").getAsJsonArray("MH12AB1234");
        int sum = 0;
        // Amounts are strings in the server data and are parsed before summing; for example, 500
        // and 1000 would give "1500" followed by the Rs string.
        for (com.google.gson.JsonElement c : challans) sum += Integer.parseInt(c.getAsJsonObject().get("amount").getAsString());
        assertEquals(String.valueOf(challans.size()), total.getText().toString());
        assertEquals(sum + a.getString(R.string.Rs), ((TextView) a.findViewById(R.id.challanCardAmount)).getText().toString());
    }
}
