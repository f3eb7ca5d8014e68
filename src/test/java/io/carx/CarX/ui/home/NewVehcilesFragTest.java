/*
 * Robolectric tests that drive the Home activity's second navigation tab, the NewVehcilesFrag
 * fragment, against the fleet server data that HomeTabs prepares. Each test opens Home through
 * HomeTabs and clicks nav_menu_2. It then polls with HomeTabs.waitFor until the fragment, and then
 * its list, appear, because they show up only after later work. The tests cover three things: the
 * vehicle rows and what tapping them and the add button starts, the update banner driven by the
 * server's minAppVersion object, and the move to Signin when the stored token is rejected.
 */
package io.carx.CarX.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewVehcilesFragTest {

    /**
     * The vehicles tab polls all5 and lists the account's vehicles; their licences have
     * expired here, so a row opens the suspended-vehicle dialog; the add button opens the QR screen.
     */
    @Test
    public void vehiclesTabListsTheFleet() throws Exception {
        Home home = HomeTabs.home();
        home.findViewById(R.id.nav_menu_2).performClick();
        // waitFor takes a label, a timeout in milliseconds and a condition. HomeTabs.shown finds
        // the fragment by its name and gives null until it is shown, so the condition stays false
        // until then.
        HomeTabs.waitFor("vehicles tab", 3000, () -> HomeTabs.shown(home, "NewVehcilesFrag") != null);
        View root = HomeTabs.shown(home, "NewVehcilesFrag").requireView();
        RecyclerView list = root.findViewById(R.id.listView);
        // Both checks are needed. getAdapter() is null until a list is set, and the count must
        // reach fleetSize before rows can be read or the total compared.
        HomeTabs.waitFor("rows from all5", 8000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == HomeTabs.fleetSize());
        assertEquals(String.valueOf(HomeTabs.fleetSize()), ((TextView) root.findViewById(R.id.totalcars)).getText().toString());
        // updatenow is the update banner; with the server's unchanged version data it stays GONE,
        // unlike in newerVersionShowsUpdateBanner.
        assertEquals(View.GONE, root.findViewById(R.id.updatenow).getVisibility());

        // findViewHolderForAdapterPosition gives a holder only for a row that is laid out;
        // position 0 is the first vehicle, whose plate the row puts in the drivername view.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("MH12AB1234", ((TextView) row.itemView.findViewById(R.id.drivername)).getText().toString());
        assertEquals("SUSPENDED", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
        row.itemView.findViewById(R.id.parent_container).performClick();
        // getLatestDialog returns the most recently created dialog, so it is read straight after
        // the tap that should have opened it.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof SuspendedVehicleDialog && shown.isShowing());
        shown.dismiss();

        root.findViewById(R.id.addvehicle_fab).performClick();
        // getNextStartedActivity pops the Intent the FAB queued; the add screen is started with an
        // empty paymsg extra.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AddVehicleWithQrStable.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("paymsg"));
    }

    /** The update check (checkforupdate): a newer version shows the banner with its text; a required one hides "later". */
    @Test
    public void newerVersionShowsUpdateBanner() throws Exception {
        Intent next = HomeTabs.signIn();
        // The minAppVersion object in the server data is changed in place, so the next version
        // check reads the new values; old keeps a deep copy for restoring.
        com.google.gson.JsonObject ver = standin.server.FleetServer.start().data.getAsJsonObject("minAppVersion");
        com.google.gson.JsonObject old = ver.deepCopy();
        ver.addProperty("latest_version", 2); // released after this start
        ver.addProperty("desc", "Faster maps");
        // A non-skippable version makes the banner hide its update_later choice, checked below.
        ver.addProperty("is_skipable", "no");
        try {
            Home home = HomeTabs.home(next);
            home.findViewById(R.id.nav_menu_2).performClick();
            HomeTabs.waitFor("vehicles tab", 3000, () -> HomeTabs.shown(home, "NewVehcilesFrag") != null);
            View root = HomeTabs.shown(home, "NewVehcilesFrag").requireView();
            HomeTabs.waitFor("banner", 5000, () -> root.findViewById(R.id.updatenow).getVisibility() == View.VISIBLE);
            assertEquals("Faster maps", ((TextView) root.findViewById(R.id.update_desc)).getText().toString());
            assertEquals(View.GONE, root.findViewById(R.id.update_later).getVisibility());
        } finally {
            // Runs even when an assertion fails, putting each saved property back because the
            // server data object is shared with the other tests.
            for (String k : old.keySet()) ver.add(k, old.get(k));
        }
    }

    /** A session the server no longer knows: the vehicles poll answers "Unauthorized token" and the tab goes to Signin. */
    @Test
    public void expiredSessionGoesToSignin() throws Exception {
        Home home = HomeTabs.home();
        // Replaces the saved AuthToken with one the server does not know; commit() writes at once,
        // so the tab's poll reads it.
        home.getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE).edit().putString("AuthToken", "tok-expired").commit();
        home.findViewById(R.id.nav_menu_2).performClick();
        HomeTabs.waitFor("Signin", 8000, () -> {
            Intent next;
            // Drains every queued Intent, since other screens may have been started first; it
            // returns true as soon as one targets Signin, otherwise false so waitFor tries again.
            while ((next = shadowOf(home).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(io.carx.CarX.Signin.Signin.class.getName())) return true;
            }
            return false;
        });
    }
}
