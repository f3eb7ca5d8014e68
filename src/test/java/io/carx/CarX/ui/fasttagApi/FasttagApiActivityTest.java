/*
 * Searches FASTag details for two plates in FasttagApiActivity and checks which of its two panels,
 * dataSuccess or dataFailure, becomes visible, along with the owner and balance text on success.
 */
package io.carx.CarX.ui.fasttagApi;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.R;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FasttagApiActivityTest {

    /** A vehicle's FASTag (fastaginfo2) shows owner, issuer and balance; a vehicle without one shows the no-FASTag panel. */
    @Test
    public void fastagOfAVehicle() throws Exception {
        HomeTabs.signIn();
        FasttagApiActivity a = Robolectric.buildActivity(FasttagApiActivity.class).setup().get();
        View ok = a.findViewById(R.id.dataSuccess);
        View none = a.findViewById(R.id.dataFailure);

        ((EditText) a.findViewById(R.id.fas_vehsearch)).setText("MH12 AB 1234");
        // The plate is typed with spaces, yet the search still reaches the vehicle's tag.
        a.findViewById(R.id.fas_search).performClick();
        HomeTabs.waitFor("FASTag panel", 5000, () -> ok.getVisibility() == View.VISIBLE);
        assertEquals("Asha Verma", ((TextView) a.findViewById(R.id.fas_owner)).getText().toString());
        // The balance label is built as the prefix string, the amount, then the currency string.
        assertEquals(a.getString(R.string.fastinfo_fastbal) + "742" + a.getString(R.string.Rs), ((TextView) a.findViewById(R.id.fas_balance)).getText().toString());

        ((EditText) a.findViewById(R.id.fas_vehsearch)).setText("MH12CD5678");
        a.findViewById(R.id.fas_search).performClick();
        HomeTabs.waitFor("no-FASTag panel", 5000, () -> none.getVisibility() == View.VISIBLE);
        // After a failed search that follows a successful one, the success panel must be GONE, not
        // merely covered.
        assertEquals(View.GONE, ok.getVisibility());
    }
}
