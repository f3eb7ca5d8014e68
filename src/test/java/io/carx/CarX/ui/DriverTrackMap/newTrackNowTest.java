/*
 * Drives the live-tracking screen in Robolectric with a signed-in session. The first test opens it
 * for car 101 and waits for the route and the plate. It then watches the vehicle marker move as
 * polled positions arrive and checks that the details button passes the car on. The second test
 * asks directly for a share link for car 103 and follows it from the dialog into the system share
 * chooser. Phone.signIn must run before the activity is built, because setup() starts the screen
 * with the intent's "carId" extra.
 */
package io.carx.CarX.ui.DriverTrackMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;
import io.carx.CarX.ui.driverdetails.ShareLocationDialog;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class newTrackNowTest {

    /** Track now, as the vehicles tab opens it: today's route is drawn and the polled state shows. */
    @Test
    public void drawsTodaysRouteAndLiveState() throws Exception {
        Phone.signIn();
        // The car id goes in as the string "101", but the details intent checked at the end
        // carries it as the int 101, so the screen converts it on the way.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newTrackNow.class).putExtra("carId", "101");
        newTrackNow a = Robolectric.buildActivity(newTrackNow.class, intent).setup().get();
        GoogleMap map = TrackingHelpers.map(a, R.id.map);
        TextView plate = a.findViewById(R.id.driverVehicleNo);
        // Waits up to ten seconds for both the first polyline and the plate text, because the
        // route and the vehicle state arrive separately.
        assertTrue(Phone.waitFor(() -> !map.getPolylines().isEmpty() && plate.getText().length() > 0, 10000));
        Phone.screenshot(a, "newTrackNow");
        // More than ten points rules out a route made of only a start and an end.
        assertTrue(map.getPolylines().get(0).getPoints().size() > 10);
        assertEquals("MH12AB1234", plate.getText().toString());
        assertTrue(Phone.waitFor(() -> map.getMarkers().stream().anyMatch(m -> "MH12AB1234".equals(m.getTitle())), 5000));
        Marker car = map.getMarkers().stream().filter(m -> "MH12AB1234".equals(m.getTitle())).findFirst().get();
        LatLng first = car.getPosition();
        boolean moved = false;
        // Runs up to 60 rounds of 200 ms. idleFor advances the main looper's clock so timed work
        // posted there runs, and the real sleep gives work off the main thread time to finish.
        // Together they give the marker about twelve seconds to move.
        for (int i = 0; i < 60 && !moved; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(200);
            // Compares against the position read before the loop; the same marker object is kept,
            // so any move shows on it.
            moved = !car.getPosition().equals(first);
        }
        assertTrue("the polled position moves the vehicle", moved);
        a.moreDetailsBtn(a.findViewById(R.id.more_details_btn));
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(io.carx.CarX.ui.driverdetails.vehicle_details.class.getName(), details.getComponent().getClassName());
        assertEquals(101, details.getIntExtra("carId", 0));
    }

    /** Sharing from track now (the step behind its premium check): the server's link shows in the share dialog. */
    @Test
    public void shareShowsTheServersLink() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), newTrackNow.class).putExtra("carId", "103");
        newTrackNow a = Robolectric.buildActivity(newTrackNow.class, intent).setup().get();
        a.getShareLoc("103");
        assertTrue(ShadowDialog.getShownDialogs().toString(), Phone.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof ShareLocationDialog), 10000));
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof ShareLocationDialog).findFirst().get();
        String link = ((TextView) d.findViewById(R.id.shareloc_link)).getText().toString();
        // The link must point at the loopback address on any port, with a /live/ path and one word
        // token.
        assertTrue(link, link.matches("http://127\\.0\\.0\\.1:\\d+/live/\\w+"));
        d.findViewById(R.id.shareloc_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's text must be
        // exactly the link the dialog showed.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
