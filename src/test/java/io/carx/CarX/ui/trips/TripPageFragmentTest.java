/*
 * Hosts TripPageFragment for a signed-in user and waits for the trips list to get rows. It then
 * checks that the first row reads Completed, and that tapping its box starts TripDetails with the
 * row's vehicle number as the vehicleno extra.
 */
package io.carx.CarX.ui.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.FragmentHost;

@RunWith(RobolectricTestRunner.class)
public class TripPageFragmentTest {

    /** The day strip's trips (newautotrips3) list as rows; a completed trip's row opens TripDetails. */
    @Test
    public void listsTheDaysTripsAndOpensOne() throws Exception {
        Phone.signIn();
        AppCompatActivity host = FragmentHost.host(new TripPageFragment());
        RecyclerView trips = host.findViewById(R.id.tripslistView);
        assertTrue(Phone.waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 0, 10000));
        // RecyclerView creates its row views only during layout, so without this measure and
        // layout getChildAt(0) would return null.
        trips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        trips.layout(0, 0, 1080, 1920);
        View row = trips.getChildAt(0);
        assertEquals("Completed", FragmentHost.text(row, R.id.statustxt));
        row.findViewById(R.id.tripbox).performClick();
        // Returns null when the click started nothing, which the next assert catches.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TripDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(FragmentHost.text(row, R.id.tripmobile), next.getStringExtra("vehicleno"));
    }
}
