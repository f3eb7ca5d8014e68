/*
 * Tests the recorded trips screen under the India rule and an Around(true) rule. shared checks the
 * server's "tripShares" array for a trip id while holding the lock on its data. The first test
 * taps a day on the date strip and waits for the list to fill and the loading dialog to close. It
 * finds trip st-9001 by id, checks its row and opens ShareRecordedTripActivity, where the map must
 * carry the route and two markers. It then shares and expects a ShareTripDialog with a link plus a
 * server record. The second test posts a trip start straight to the server with OkHttp, then
 * expects the first row to show Live and Track to open the driver map.
 */
package io.carx.CarX.ui.shareTrips.recordedTrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.OwnerToolHelpers;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class RecordedTripsActivityTest {

    /** The date strip's days and the server's day windows are India's, as on a phone there. */
    @org.junit.Rule
    public final io.carx.CarX.ui.trips.PremiumSession.India india = new io.carx.CarX.ui.trips.PremiumSession.India();

    @org.junit.Rule
    public final OwnerToolHelpers.Around around = new OwnerToolHelpers.Around(true);

    private static boolean shared(String tripId) {
        // True as soon as any tripShares entry carries this tripId as a string. The array is
        // scanned under the server data's monitor.
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("tripShares")) {
                if (e.getAsJsonObject().get("tripId").getAsString().equals(tripId)) return true;
            }
        }
        return false;
    }

    /**
     * The recorded trips of yesterday (a day tapped on the strip) come from the server; a
     * completed one opens on its map, and SHARE there asks the server for a link and shows it.
     */
    @Test
    public void aDaysTripsAndSharingOne() throws Exception {
        Phone.signIn();
        RecordedTripsActivity a = Robolectric.buildActivity(RecordedTripsActivity.class).setup().get();
        // A 500 settle before touching the picker so its strip of day cells has been built.
        Phone.settle(500);
        HorizontalPicker days = a.findViewById(R.id.datePicker);
        // The path into HorizontalPicker depends on its layout: child 1 is a HorizontalScrollView
        // whose first child holds the day cells.
        ViewGroup strip = (ViewGroup) ((HorizontalScrollView) days.getChildAt(1)).getChildAt(0);
        strip.getChildAt(49).performClick(); // offset 50: the cell before today's
        RecyclerView list = a.findViewById(R.id.tripslistView);
        // The wait also requires a.dialog to be hidden, so the load must have finished and not
        // merely produced some items.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !a.dialog.isShowing(), 10000);
        // The height of 4000 lets every row bind, so any adapter position has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecordedTripAdapter adapter = (RecordedTripAdapter) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The row is found by trip id rather than by position, so the order of the server's
            // trips does not matter.
            if (adapter.arrayList.get(i).getId().equals("st-9001")) row = i;
        }
        assertTrue(row >= 0);
        RecordedTripAdapter.MyViewHolder h = (RecordedTripAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(row);
        assertEquals("Completed", h.status.getText().toString());
        assertEquals("MH12AB1234", h.mobile.getText().toString());
        // The start time passes in either of two forms: text containing " at ", or text beginning
        // with two digits, a word and a four-digit year.
        assertTrue(h.starttime.getText().toString().contains(" at ") || h.starttime.getText().toString().matches("\\d\\d \\w+ \\d{4}.*"));
        // The expected distance is the model value with "km" appended and no space, so a distance
        // of 12.5 must show as "12.5km".
        assertEquals(adapter.arrayList.get(row).getDistance() + "km", h.distance.getText().toString());
        assertEquals("SHARE", h.tripbox.getText().toString());
        h.tripbox.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareRecordedTripActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("carId"));

        ShareRecordedTripActivity s = Robolectric.buildActivity(ShareRecordedTripActivity.class, next).setup().get();
        // A one-element array lets the getMapAsync callback hand the map back out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) s.getSupportFragmentManager().findFragmentById(R.id.sharemap)).getMapAsync(m -> map[0] = m);
        Phone.settle(300);
        // Exactly one polyline with more than one point, and exactly two markers, must be drawn
        // for the trip.
        assertEquals(1, map[0].getPolylines().size());
        assertTrue(map[0].getPolylines().get(0).getPoints().size() > 1);
        assertEquals(2, map[0].getMarkers().size());
        assertEquals("MH12AB1234", ((TextView) s.findViewById(R.id.share_veh_number)).getText().toString());

        s.findViewById(R.id.finalsharetrip).performClick();
        // The dialog is matched by class, since the latest dialog could be another one shown while
        // the link request runs.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareTripDialog, 10000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareTripDialog);
        // The link must begin with "http", which accepts both http and https.
        assertTrue(((TextView) d.findViewById(R.id.shareloc_link)).getText().toString().startsWith("http"));
        // Sharing must also leave a tripShares record on the server for this trip.
        assertTrue(shared("st-9001"));
    }

    /** A trip being shared now is listed as Live; Track opens the live map of its car. */
    @Test
    public void aLiveTripOpensItsMap() throws Exception {
        Phone.signIn();
        // a trip started ten minutes ago from the share-trips screen, as the server keeps it
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("acckey", "ACC-ASHA-0001").add("carId", "101")
                .add("st_type", "manual").add("time", String.valueOf(System.currentTimeMillis() / 1000 - 600)).build();
        // The request runs synchronously on the test thread, and the response is closed at once
        // because its body is not needed.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(io.carx.CarX.Retrofit.Retro.BASE_URL + "app/sharetripstart/").post(form).build()).execute().close();
        RecordedTripsActivity a = Robolectric.buildActivity(RecordedTripsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.tripslistView);
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !a.dialog.isShowing(), 10000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The live trip is expected to be in adapter position 0.
        RecordedTripAdapter.MyViewHolder h = (RecordedTripAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Live", h.status.getText().toString());
        assertEquals("Track", h.tripbox.getText().toString());
        h.tripbox.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Track must start newDriverMap with carId "101".
        assertEquals(io.carx.CarX.ui.DriverTrackMap.newDriverMap.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("carId"));
    }
}
