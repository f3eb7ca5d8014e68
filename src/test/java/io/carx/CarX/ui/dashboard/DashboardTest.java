/*
 * Exercises the Dashboard tab against the FleetServer's in-memory data: map markers and their info
 * windows, the feedback survey, the expired-licence warning list and the account-suspended state.
 * Two tests change that shared data before starting Home and undo the change in a finally block,
 * because the server object outlives a single test and later tests would otherwise see the altered
 * answers or account.
 */
package io.carx.CarX.ui.dashboard;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Home opens the Dashboard tab; the map gets a marker per located vehicle from getallvehiclelocation2. */
    @Test
    public void dashboardTabShowsTheFleetMap() throws Exception {
        Home home = HomeTabs.home();
        HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
        Dashboard dash = (Dashboard) HomeTabs.shown(home, "Dashboard");
        // A one-element array lets the getMapAsync lambda hand back the map, since a lambda can
        // only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dash.getChildFragmentManager().findFragmentById(R.id.dashmap)).getMapAsync(m -> map[0] = m);
        // Markers arrive from a network reply after the map is ready, so the wait covers both the
        // callback and the first marker, up to eight seconds.
        HomeTabs.waitFor("markers", 8000, () -> map[0] != null && !map[0].getMarkers().isEmpty());
        // A vehicle's licence has expired here: its info window shows the licence toast, not the live map.
        map[0].performInfoWindowClick(map[0].getMarkers().get(0));
        assertEquals(home.getString(R.string.dash_licexp), ShadowToast.getTextOfLatestToast());
    }

    /** The survey: an unanswered account gets the campaign dialog (fetchUserFeedback); the picked answer is kept (submitUserFeedback). */
    @Test
    public void surveyAnswerIsKept() throws Exception {
        // answers is the server's live array, not a copy, so its size grows as submitted answers
        // are stored and can be checked directly.
        com.google.gson.JsonArray answers = standin.server.FleetServer.start().data.getAsJsonObject("feedback").getAsJsonArray("answers");
        int before = answers.size();
        try {
            Home home = HomeTabs.home();
            // The survey dialog is recognized by holding a tv_question view, since another dialog
            // could also be the latest one.
            HomeTabs.waitFor("survey dialog", 8000, () -> {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_question) != null;
            });
            android.app.Dialog survey = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.RadioGroup choices = survey.findViewById(R.id.rg_answers);
            // The first answer's label is the value later expected in the stored entry.
            android.widget.RadioButton first = (android.widget.RadioButton) choices.getChildAt(0);
            first.performClick();
            survey.findViewById(R.id.btn_submit).performClick();
            // The answer is expected to be appended, at index before; with three earlier answers
            // it lands at index 3.
            HomeTabs.waitFor("answer kept", 5000, () -> answers.size() == before + 1);
            assertEquals(first.getText().toString(), answers.get(before).getAsJsonObject().get("answer").getAsString());
            HomeTabs.waitFor("dialog closed", 3000, () -> !survey.isShowing());
        } finally {
            // Removes every answer past the earlier size while holding the data lock, the same
            // lock HomeTabs.keep uses, so later tests see the original answers.
            synchronized (standin.server.FleetServer.start().data) {
                while (answers.size() > before) answers.remove(before);
            }
        }
    }

    /**
     * Expired licences: the warning list names each vehicle, its button opens the store's renewals
     * for that car, and the suspended-vehicle dialog is up.
     */
    @Test
    public void expiredLicencesAreFlagged() throws Exception {
        Home home = HomeTabs.home();
        HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
        androidx.recyclerview.widget.RecyclerView warnings = HomeTabs.shown(home, "Dashboard").requireView().findViewById(R.id.warning_ssuspend_recycle);
        // One warning row per fleet vehicle is expected, which holds only while every vehicle's
        // licence reads expired in the server data.
        assertEquals(HomeTabs.fleetSize(), warnings.getAdapter().getItemCount());
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) warnings.getAdapter();
        // Row 0 is created and bound by hand, so its views can be read without measuring and
        // laying out the RecyclerView.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(warnings, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("MH12AB1234" + home.getString(R.string.warning_suspend_licexp), ((android.widget.TextView) row.itemView.findViewById(R.id.message)).getText().toString());
        row.itemView.findViewById(R.id.btn).performClick();
        android.content.Intent store = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(io.carx.CarX.ui.Store.newStore.NewStorepage.class.getName(), store.getComponent().getClassName());
        assertEquals("renewals", store.getStringExtra("isautoclick"));
        // getIntExtra falls back to 0, so a missing carId extra fails this check rather than
        // slipping through.
        assertEquals(101, store.getIntExtra("passedCarId", 0));
        boolean suspendedDialog = false;
        // getShownDialogs lists every dialog shown so far, so the suspended-vehicle dialog is
        // found even if another dialog was shown after it.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof io.carx.CarX.Dialogs.SuspendedVehicleDialog) suspendedDialog = true;
        }
        org.junit.Assert.assertTrue(suspendedDialog);
    }

    /** A suspended account: every vehicle is marked suspended and the account-suspended dialog cannot be dismissed. */
    @Test
    public void suspendedAccountShowsItsDialog() throws Exception {
        com.google.gson.JsonObject acc = standin.server.FleetServer.start().data.getAsJsonObject("account");
        // Set before Home starts, so the account status fetched during sign-in already reads
        // Suspended.
        acc.addProperty("actStatus", "Suspended");
        try {
            Home home = HomeTabs.home();
            HomeTabs.waitFor("suspended dialog", 8000, () -> {
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                    if (d instanceof io.carx.CarX.Dialogs.AccountSuspendDIalog && d.isShowing()) return true;
                }
                return false;
            });
            String stored = home.getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE).getString("myvehicles", "");
            // The vehicle list cached in shared preferences must hold no vehicle with status
            // active; the stored text is passed as the failure message so a failure shows what was
            // cached.
            org.junit.Assert.assertFalse(stored, stored.contains("\"status\":\"active\""));
        } finally {
            // Puts the account back to Active even when the wait fails, because the server data is
            // shared across tests.
            acc.addProperty("actStatus", "Active");
        }
    }
}
