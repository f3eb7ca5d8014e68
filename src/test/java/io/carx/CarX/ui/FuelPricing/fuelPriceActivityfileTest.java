/*
 * Checks the fuel price screen in Robolectric. It loads 23 state rows with petrol and diesel
 * prices plus the cheapest of each, and answers a tap on Delhi with a toast. Tapping Maharashtra
 * opens its four districts in mode 1, and back returns to the states in mode 0. row() finds a row
 * by its name by scrolling the list one position at a time.
 */
package io.carx.CarX.ui.FuelPricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
public class fuelPriceActivityfileTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls so row i is attached, because only attached children are searched below.
            list.scrollToPosition(i);
            // The condition is never true and the timeout is zero, and the result is ignored; the
            // call is used only for what it does while waiting.
            Phone.waitFor(() -> false, 0);
            for (int c = 0; c < list.getChildCount(); c++) {
                // After each scroll every attached child is checked, so a match is found as soon
                // as its row is attached.
                if (text(list.getChildAt(c), R.id.districtName).equals(name)) return list.getChildAt(c);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The dashboard's fuel prices: every state with petrol and diesel and the cheapest of each; a
     * state's districts after a tap (Delhi only shows a note); back returns to the states.
     */
    @Test
    public void statesThenDistricts() throws Exception {
        Phone.signIn();
        // deviceSpinner is applied to spinner1 before the activity is built.
        SettingsHelpers.deviceSpinner(fuelPriceActivityfile.class, R.id.spinner1);
        fuelPriceActivityfile a = Robolectric.buildActivity(fuelPriceActivityfile.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Expects 23 states; the spinner checked below holds 24 entries, one more than the list.
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 23, 10000));
        SettingsHelpers.shot(a, "FuelPrices");
        assertEquals("Andaman and Nicobar", text(a.getWindow().getDecorView(), R.id.cheapPName));
        // The cheapest prices show as whole numbers with "₹/L", while the state rows below show
        // two decimals.
        assertEquals("82 \u20B9/L", text(a.getWindow().getDecorView(), R.id.cheapPPrice));
        assertEquals("78 \u20B9/L", text(a.getWindow().getDecorView(), R.id.cheapDPrice));
        assertEquals(24, ((Spinner) a.findViewById(R.id.spinner1)).getAdapter().getCount());

        row(list, "Delhi").findViewById(R.id.content).performClick();
        assertEquals(a.getString(R.string.fuelprice_pricesmindelhi), ShadowToast.getTextOfLatestToast());

        View mh = row(list, "Maharashtra");
        assertEquals("104.21", text(mh, R.id.petrolPrice));
        assertEquals("90.75", text(mh, R.id.dieselPrice));
        mh.findViewById(R.id.content).performClick();
        // mode 1 is the district view, with four rows for Maharashtra.
        assertTrue(Phone.waitFor(() -> a.mode == 1 && list.getAdapter().getItemCount() == 4, 10000));
        SettingsHelpers.shot(a, "FuelPricesState");

        a.onBackPressed();
        // Back sets mode to 0 and restores the 23 states.
        assertTrue(Phone.waitFor(() -> a.mode == 0 && list.getAdapter().getItemCount() == 23, 10000));
    }
}
