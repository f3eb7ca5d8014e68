/*
 * Robolectric tests of how a vehicle's status is worked out from its licence dates and how the
 * vehicles list rows and their filters show it. HomeTabs.expiries sets expiry times for the given
 * car ids and returns a Runnable that undoes it, always run in finally. Status is read from the
 * myvehicles JSON that sign-in stores in the IDvalue preferences. Row text is read through
 * rowText, which binds a fresh holder, so it does not depend on which rows are laid out.
 */
package io.carx.CarX.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Home;
import io.carx.CarX.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VehNewCusAdapTest {

    /** The text a row at this position shows (bound as the list binds it). */
    @SuppressWarnings("unchecked")
    private static String rowText(RecyclerView list, int position, int id) {
        // The cast to a plain holder type lets any holder from onCreateViewHolder be passed back
        // to onBindViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creating and binding a new holder, rather than asking the RecyclerView, also reads rows
        // that are off screen or not yet laid out.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int shownRows(RecyclerView list) {
        // -1 marks a missing adapter and never equals an expected count, so waitFor keeps polling.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * A vehicle's status comes from its licence date at start: running, active; under 29 days
     * left, warning; past, suspended.
     */
    @Test
    public void statusFromLicenceDate() throws Exception {
        // Seconds since the epoch, the unit of the expiry times given below; now + 90 * 86400 is
        // 90 days ahead.
        long now = System.currentTimeMillis() / 1000;
        // Each triple is a car id and two expiry times. Car 101 gets 90 days left and is active.
        // Car 102 gets 10 days, under 29, so it is a warning. Car 103 keeps its existing dates and
        // is expected to be suspended.
        Runnable restore = HomeTabs.expiries(new long[][]{{101, now + 90 * 86400L, now + 90 * 86400L}, {102, now + 10 * 86400L, now + 90 * 86400L}});
        try {
            HomeTabs.signIn();
            String stored = androidx.test.core.app.ApplicationProvider.getApplicationContext()
                    .getSharedPreferences("IDvalue", Context.MODE_PRIVATE).getString("myvehicles", "");
            // [^}]* keeps carId and status within the same JSON object, so one car's status cannot
            // match another's id.
            assertTrue(stored, stored.matches(".*\"carId\":101,[^}]*\"status\":\"active\".*"));
            assertTrue(stored, stored.matches(".*\"carId\":102,[^}]*\"status\":\"warning\".*"));
            assertTrue(stored, stored.matches(".*\"carId\":103,[^}]*\"status\":\"suspended\".*"));
        } finally {
            restore.run();
        }
    }

    /**
     * Usable rows show ignition and a last-seen text, suspended ones show SUSPENDED; Active and
     * Inactive keep usable rows by ignition and suspended rows whatever their ignition.
     */
    @Test
    public void lastSeenAndFilter() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Cars 101 and 102 both get 90 days and so are usable; the other two of the four rows stay
        // suspended.
        Runnable restore = HomeTabs.expiries(new long[][]{{101, now + 90 * 86400L, now + 90 * 86400L}, {102, now + 90 * 86400L, now + 90 * 86400L}});
        try {
            Home home = HomeTabs.home();
            home.findViewById(R.id.nav_menu_2).performClick();
            HomeTabs.waitFor("vehicles tab", 3000, () -> HomeTabs.shown(home, "NewVehcilesFrag") != null);
            View root = HomeTabs.shown(home, "NewVehcilesFrag").requireView();
            RecyclerView list = root.findViewById(R.id.listView);
            HomeTabs.waitFor("rows", 8000, () -> shownRows(list) == 4);
            assertEquals("ON", rowText(list, 0, R.id.status));
            // The first vehicle was seen moments ago, so its text is a seconds count whose value
            // depends on timing, hence the regex.
            assertTrue(rowText(list, 0, R.id.vehicle), rowText(list, 0, R.id.vehicle).matches("\\d+ sec ago"));
            assertEquals("OFF", rowText(list, 1, R.id.status));
            assertEquals("1 hr 30 min ago", rowText(list, 1, R.id.vehicle));
            assertEquals("SUSPENDED", rowText(list, 2, R.id.status));

            root.findViewById(R.id.activeButton).performClick();
            // Active keeps the usable row with ignition ON plus both suspended rows: 1 + 2 = 3.
            HomeTabs.waitFor("active rows", 10000, () -> shownRows(list) == 3);
            assertEquals("MH12AB1234", rowText(list, 0, R.id.drivername));
            assertEquals(View.GONE, root.findViewById(R.id.nocar).getVisibility());

            ((android.view.ViewGroup) root.findViewById(R.id.toggleGroup4)).getChildAt(2).performClick(); // "Inactive"
            // Inactive keeps the usable OFF row plus the two suspended ones, again 3, so the count
            // alone cannot show the filter changed; the first plate being MH12CD5678 confirms it.
            HomeTabs.waitFor("inactive rows", 10000, () -> shownRows(list) == 3 && "MH12CD5678".equals(rowText(list, 0, R.id.drivername)));
        } finally {
            restore.run();
        }
    }
}
