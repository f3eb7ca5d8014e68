/*
 * Hosts TripsFragment for a signed-in user and picks a custom range through its two date dialogs.
 * The start is set to five days ago and the end is left as its dialog offers it. It then switches
 * to planned trips and waits up to 10000 for the list to get rows.
 */
package io.carx.CarX.ui.trips;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.FragmentHost;

@RunWith(RobolectricTestRunner.class)
// Native graphics: with the legacy Path, the outlines of this page's material buttons take ~15 s to lay out.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripsFragmentTest {

    /** The older trips page: planned trips (trips) of all vehicles over a picked range of the last days list as rows. */
    @Test
    public void listsPlannedTripsOfAPickedRange() throws Exception {
        Phone.signIn();
        AppCompatActivity host = FragmentHost.host(new TripsFragment());
        ((MaterialButtonToggleGroup) host.findViewById(R.id.timespinner)).check(R.id.tcust);
        host.findViewById(R.id.tcustomdatelay).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The tap shows two DatePickerDialogs; the newest is taken as the start and the one before
        // it as the end, so if the fragment opened them in the other order the dates would land on
        // the wrong dialog.
        DatePickerDialog to = (DatePickerDialog) shown.get(shown.size() - 2);
        DatePickerDialog from = (DatePickerDialog) shown.get(shown.size() - 1);
        Calendar start = Calendar.getInstance();
        // Calendar rolls across months: on the 3rd of a month that follows a 30-day month, this
        // gives the 28th of that earlier month.
        start.add(Calendar.DAY_OF_MONTH, -5);
        from.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // The start is confirmed first, then the end, which keeps its default date.
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(0);
        assertTrue(FragmentHost.text(host.getWindow().getDecorView(), R.id.tcustomdatetext).contains(" to "));
        ((MaterialButtonToggleGroup) host.findViewById(R.id.tripswitch)).check(R.id.tplanbtn);
        RecyclerView trips = host.findViewById(R.id.tripslistView);
        assertTrue(Phone.waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 0, 10000));
    }
}
