/*
 * Hosts HomeFragment on its own and checks that its RecyclerView lists the signed-in account's
 * four vehicles, with the first row showing its driver name.
 */
package io.carx.CarX.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class HomeFragmentTest {

    /** The older vehicles tab: VehiclesViewModel's all1 list reaches CustomAdapter's rows. */
    @Test
    public void listsTheAccountsVehicles() throws Exception {
        Phone.signIn();
        HomeFragment home = new HomeFragment();
        AppCompatActivity host = FragmentHost.host(home);
        RecyclerView list = host.findViewById(R.id.listView);
        // The adapter is set only after the view model loads, so the wait covers both a null and
        // an empty adapter.
        boolean shown = Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        // The fragment is removed before the assertions so it is torn down even if the wait
        // failed; the list and its adapter stay readable afterwards.
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        assertTrue(shown);
        CustomAdapter rows = (CustomAdapter) list.getAdapter();
        assertEquals(4, rows.getItemCount());
        // A RecyclerView creates no child rows until measured and laid out; a 1080 by 1920 pass
        // creates at least the first row for getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Ravi Patil", FragmentHost.text(list.getChildAt(0), R.id.drivername));
    }
}
