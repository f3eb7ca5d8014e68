/*
 * Tests the overspeed settings screen. open builds the activity and waits until its list holds
 * four vehicles. serverVehicle finds a vehicle in FleetServer's "vehicles" array by carId. The
 * first test checks that, with the server's vehicles as they are, every row's limit button and
 * alert switch are disabled. The second test edits the session's stored "myvehicles" JSON to mark
 * vehicle 101 active, then sets a limit and flips the alert. It polls the server until both are
 * stored and reopens the screen to see the saved limit loaded back.
 */
package io.carx.CarX.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class OverspeedActivityTest {

    /**
     * The wait requires exactly 4 adapter items and at least one bound child view. Changing the
     * number of vehicles the screen lists breaks every caller. A screenshot named "Overspeed" is
     * taken before the list is returned.
     */
    private static RecyclerView open() throws Exception {
        OverspeedActivity a = Robolectric.buildActivity(OverspeedActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.overspeed_recycle);
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0, 10000));
        SettingsHelpers.shot(a, "Overspeed");
        return list;
    }

    /**
     * Linear search over the server's array, returning that array's own element rather than a
     * copy. It returns null when no carId matches.
     */
    private static JsonObject serverVehicle(int carId) {
        for (JsonElement e : FleetServer.start().data.getAsJsonArray("vehicles")) {
            if (e.getAsJsonObject().get("carId").getAsInt() == carId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stand-in's vehicles are all suspended: every row is listed, dimmed and locked. */
    @Test
    public void suspendedVehiclesAreLocked() throws Exception {
        Phone.signIn();
        RecyclerView list = open();
        // Only the child views the RecyclerView has bound are checked, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertFalse(row.findViewById(R.id.speedlimitsetbtn).isEnabled());
            assertFalse(row.findViewById(R.id.notification_switch).isEnabled());
        }
    }

    /**
     * Behind the gate (the session holds vehicle 101 active): a limit under 20 is refused on the
     * phone, 45 and the alert switch are kept by the server.
     */
    @Test
    public void limitAndAlertAreKept() throws Exception {
        SettingsHelpers.keeping(new String[]{"vehicles"}, () -> {
            Phone.signIn();
            // The session's cached vehicle list is parsed, edited in memory and written back
            // before the activity opens, so the screen reads the edited list when it is created.
            JsonArray vehicles = JsonParser.parseString(SettingsHelpers.idValue().getString("myvehicles", "")).getAsJsonArray();
            for (JsonElement e : vehicles) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("carId").getAsInt() == 101) {
                    // Both status and amc_status are set to "active" for carId 101. Every other
                    // vehicle is left as it was.
                    v.addProperty("status", "active");
                    v.addProperty("amc_status", "active");
                }
            }
            // commit writes synchronously, so the edited list is stored before open() builds the
            // activity.
            SettingsHelpers.idValue().edit().putString("myvehicles", vehicles.toString()).commit();
            RecyclerView list = open();
            View row = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                // The last enabled row is kept; it is expected to be vehicle 101.
                if (list.getChildAt(i).findViewById(R.id.speedlimitsetbtn).isEnabled()) row = list.getChildAt(i);
            }
            assertTrue(row != null);
            EditText limit = row.findViewById(R.id.speedlimit);
            limit.setText("15");
            row.findViewById(R.id.speedlimitsetbtn).performClick();
            // 15 is under 20, so the button must put the below20 string on the field as its error.
            assertEquals(limit.getContext().getString(R.string.overspeedadp_below20), String.valueOf(limit.getError()));

            limit.setText("45");
            row.findViewById(R.id.speedlimitsetbtn).performClick();
            SwitchCompat alert = row.findViewById(R.id.notification_switch);
            boolean wasOn = alert.isChecked();
            alert.performClick();
            // The expected server value is the opposite of the switch's starting state. A switch
            // that was on must end as "0"; one that was off must end as "1".
            String want = wasOn ? "0" : "1";
            // Both values are checked in one poll, so it waits until the later of the limit and
            // alert writes has reached the server.
            assertTrue(Phone.waitFor(() -> {
                JsonObject v = serverVehicle(101);
                return v.has("speed_limit") && v.get("speed_limit").getAsInt() == 45
                        && v.has("speed_alert") && want.equals(v.get("speed_alert").getAsString());
            }, 10000));

            // A fresh activity loads from the server again. Its first row is expected to show the
            // limit of 45 that was just saved.
            RecyclerView again = open();
            View row2 = again.getChildAt(0);
            assertEquals("45", ((EditText) row2.findViewById(R.id.speedlimit)).getText().toString());
        });
    }
}
