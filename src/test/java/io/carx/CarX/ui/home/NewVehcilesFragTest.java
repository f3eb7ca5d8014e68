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
     * B2: the vehicles tab polls all5 and lists the account's vehicles; their licences have
     * expired here, so a row opens the suspended-vehicle dialog; the add button opens the QR screen.
     */
    @Test
    public void vehiclesTabListsTheFleet() throws Exception {
        Home home = HomeTabs.home();
        home.findViewById(R.id.nav_menu_2).performClick();
        HomeTabs.waitFor("vehicles tab", 3000, () -> HomeTabs.shown(home, "NewVehcilesFrag") != null);
        View root = HomeTabs.shown(home, "NewVehcilesFrag").requireView();
        RecyclerView list = root.findViewById(R.id.listView);
        HomeTabs.waitFor("rows from all5", 8000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == HomeTabs.fleetSize());
        assertEquals(String.valueOf(HomeTabs.fleetSize()), ((TextView) root.findViewById(R.id.totalcars)).getText().toString());
        HomeTabs.screenshot(home, "B2-vehicles");

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("MH12AB1234", ((TextView) row.itemView.findViewById(R.id.drivername)).getText().toString());
        assertEquals("SUSPENDED", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
        row.itemView.findViewById(R.id.parent_container).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof SuspendedVehicleDialog && shown.isShowing());
        shown.dismiss();

        root.findViewById(R.id.addvehicle_fab).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AddVehicleWithQrStable.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("paymsg"));
    }
}
