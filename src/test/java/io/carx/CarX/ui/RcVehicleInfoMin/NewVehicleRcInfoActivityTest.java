/*
 * Covers two RC lookup paths. The first goes through Home's Dashboard, where the RC tile opens the
 * premium screen because premium has expired. It then launches the RC list directly, clicks the
 * first row and follows that row's Intent into the RC detail screen. The second types a number
 * into the standalone RC screen. In each test, the Runnable that HomeTabs.keep returns for the
 * named key runs in finally, so it runs even when an assertion fails.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.NewPremium.NewPremiumActivity;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewVehicleRcInfoActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The Dashboard's RC tile is a premium feature (premium has expired here: the premium
     * screen opens); behind that gate the RC list holds the account's vehicles and a row's RC
     * details come from newRcDetails.
     */
    @Test
    public void rcDetailsOfAVehicle() throws Exception {
        Runnable restore = HomeTabs.keep("savedRcInfo");
        try {
            Home home = HomeTabs.home();
            HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
            // requireView gives the Dashboard fragment's view, which holds the RC tile.
            HomeTabs.shown(home, "Dashboard").requireView().findViewById(R.id.VehicleRcDetails).performClick();
            assertEquals(NewPremiumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

            NewVehicleRcInfoActivity list = Robolectric.buildActivity(NewVehicleRcInfoActivity.class).setup().get();
            RecyclerView rows = list.findViewById(R.id.rc_listView);
            // The list has one row per vehicle of the account, as HomeTabs.fleetSize counts them.
            assertEquals(HomeTabs.fleetSize(), rows.getAdapter().getItemCount());
            // Measuring and laying the list out at 480 by 2000 makes its first view holder exist
            // before it is looked up below.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 2000);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rc_info).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(GetCarXVehRcInfo.class.getName(), next.getComponent().getClassName());

            // The row's own Intent, extras included, starts the detail screen.
            GetCarXVehRcInfo rc = Robolectric.buildActivity(GetCarXVehRcInfo.class, next).setup().get();
            // Waits up to 5 s for the name that the detail response fills in.
            HomeTabs.waitFor("RC details", 5000, () -> text(rc, R.id.cardName).length() > 0);
            assertEquals("Asha Verma", text(rc, R.id.cardName));
            assertEquals("MH12AB1234", text(rc, R.id.cardVehNum));
            assertEquals("ACTIVE", text(rc, R.id.rcStatus));
        } finally {
            restore.run();
        }
    }

    /** VehicleRcInfoActivity (from the premium features): a typed number's RC shows in the result panel (openAppRcDetails). */
    @Test
    public void typedNumberShowsItsRc() throws Exception {
        Runnable restore = HomeTabs.keep("demoVehicles");
        try {
            HomeTabs.signIn();
            VehicleRcInfoActivity a = Robolectric.buildActivity(VehicleRcInfoActivity.class).setup().get();
            ((TextInputLayout) a.findViewById(R.id.enterVehNumber)).getEditText().getText().append("MH14EF9012"); // typed: the screen holds the field's live text
            a.findViewById(R.id.rcSearchBtn).performClick();
            // The result panel turning VISIBLE is the sign that the lookup's answer is on screen.
            HomeTabs.waitFor("result panel", 5000, () -> a.findViewById(R.id.linearShowData).getVisibility() == View.VISIBLE);
            assertEquals("MH14EF9012", text(a, R.id.cardVehNum));
        } finally {
            restore.run();
        }
    }
}
