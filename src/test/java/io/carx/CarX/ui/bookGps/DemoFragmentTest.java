/*
 * Hosts DemoFragment in a bare activity and checks its booking button: the label shows the ₹499
 * offer, and a click starts BokGps2Activity, which is read back from the host's queued Intents.
 */
package io.carx.CarX.ui.bookGps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.R;
import io.carx.CarX.FragmentHost;

@RunWith(RobolectricTestRunner.class)
public class DemoFragmentTest {

    /** The booking card offers a GPS device and opens the booking screen. */
    @Test
    public void opensGpsBooking() throws Exception {
        AppCompatActivity host = FragmentHost.host(new DemoFragment());
        Button book = host.findViewById(R.id.btnOkay);
        assertEquals("Book GPS for only \u20b9499", book.getText().toString());
        book.performClick();
        // The started Intent names the booking screen by class, so the click opens nothing else
        // first.
        assertEquals(BokGps2Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
