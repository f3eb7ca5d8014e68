/*
 * Tests the premium route playback screen as the Dashboard starts it, for the first vehicle.
 * Expected values come straight from the fleet server: stops() fetches a day's newautotrips3
 * tracks and counts their long gaps, and dayStart() gives that day's midnight in
 * PremiumSession.IST. waitText polls a view until its text changes. Playback is timed by the main
 * looper, so run() advances that clock instead of sleeping, and every play, pause and seek check
 * depends on it.
 */
package io.carx.CarX.ui.RoutePlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.trips.PremiumSession;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RoutePlayMainActivityTest {

    @Rule
    public final PremiumSession.India india = new PremiumSession.India();

    /**
     * Polls up to 100 times at 100 ms, about 10 s, until the view has text that differs from old;
     * passing "" waits for the first text. Whatever shows at the end is returned, even on timeout.
     */
    private static String waitText(RoutePlayMainActivity a, int id, String old) throws Exception {
        TextView t = a.findViewById(id);
        for (int i = 0; i < 100 && (t.getText().length() == 0 || t.getText().toString().equals(old)); i++) Phone.settle(100);
        return t.getText().toString();
    }

    /** Stops the playback screens find in a day's reports: gaps of more than five minutes, not at the last report. */
    static int stops(int carId, long dayStart) throws Exception {
        // The same one-day window the screen uses: from start to start + 86399 seconds.
        JSONArray track = new JSONObject(PremiumSession.post("newautotrips3", "carId=" + carId + "&acckey=ACC-ASHA-0001&start="
                + dayStart + "&end=" + (dayStart + 86399), false)).getJSONObject("data").getJSONObject("output").getJSONArray("tracks");
        int gaps = 0;
        // Starting at 1 compares each report with the one before it, and stopping before the last
        // index leaves out a gap that ends at the last report. For example, times 0, 100, 500, 600
        // and 1200 count only the 100 to 500 gap.
        for (int i = 1; i < track.length() - 1; i++) {
            if (track.getJSONObject(i).getDouble("time") - track.getJSONObject(i - 1).getDouble("time") > 300) gaps++;
        }
        return gaps;
    }

    /** Lets the playback's delayed steps run: the main looper's clock moves on by the given time. */
    static void run(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task posted within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Midnight, daysAgo days back in PremiumSession.IST, as Unix seconds for the server's start
     * parameter.
     */
    private static long dayStart(int daysAgo) {
        Calendar c = Calendar.getInstance(PremiumSession.IST);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * The premium route playback (started as Dashboard starts it): today's route of the first
     * vehicle with its stops listed, play moves the car along the reports at the chosen speed, the
     * seek bar jumps, pause stops.
     */
    @Test
    public void playsTodaysRouteWithStopsPauseSpeedAndSeek() throws Exception {
        PremiumSession.start();
        RoutePlayMainActivity a = Robolectric.buildActivity(RoutePlayMainActivity.class).setup().get();
        String stops = waitText(a, R.id.stopscount, "");
        // The shown stop count must equal the gaps counted in vehicle 101's tracks for today.
        assertEquals(String.valueOf(stops(101, dayStart(0))), stops);
        assertTrue(((TextView) a.findViewById(R.id.distance)).getText().toString().endsWith(" km"));
        RecyclerView events = a.findViewById(R.id.events);
        // There is one event row per stop.
        assertEquals(Integer.parseInt(stops), events.getAdapter().getItemCount());

        ((Spinner) a.findViewById(R.id.speedspinner)).setSelection(4);
        // settle(0) lets the spinner's selection listener run; position 4 sets speed1 to 200.
        Phone.settle(0);
        assertEquals(200, a.speed1);
        SeekBar seek = a.findViewById(R.id.timeseek);
        assertTrue(seek.getMax() > 10);
        a.findViewById(R.id.pauseplaybtn).performClick();
        // One second of looper time at that speed moves the seek bar by at least two reports.
        run(1000);
        assertTrue(a.play);
        int played = seek.getProgress();
        assertTrue(String.valueOf(played), played >= 2);
        // Today's day and month in ddMMM, the prefix the time view shows during playback.
        String day = new SimpleDateFormat("ddMMM", Locale.ENGLISH).format(new java.util.Date());
        assertTrue(((TextView) a.findViewById(R.id.time)).getText().toString().startsWith(day));

        a.findViewById(R.id.pauseplaybtn).performClick();
        assertEquals(false, a.play);
        // Progress is read after 600 ms and compared after another 600 ms, so a step that was
        // still pending from play has already run before the comparison.
        run(600);
        int paused = seek.getProgress();
        run(600);
        assertEquals(paused, seek.getProgress());

        // Three reports before the end, so 1500 ms of play runs out of reports and play turns
        // false on its own.
        seek.setProgress(seek.getMax() - 3);
        a.findViewById(R.id.pauseplaybtn).performClick();
        run(1500);
        assertEquals(false, a.play);  // reached the day's last report
    }

    /** A day picked in the date dialog: that day's window (midnight to midnight, India) is played. */
    @Test
    public void pickedDayLoadsThatDaysRoute() throws Exception {
        PremiumSession.start();
        RoutePlayMainActivity a = Robolectric.buildActivity(RoutePlayMainActivity.class).setup().get();
        waitText(a, R.id.stopscount, "");
        a.findViewById(R.id.dateselector).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // updateDate sets the picked day, and the positive button confirms it.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(0);
        // The date label uses dd MMM, with a space, unlike the time view's ddMMM.
        assertEquals(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(day.getTime()),
                ((TextView) a.findViewById(R.id.datetxt)).getText().toString());
        String expected = String.valueOf(stops(101, dayStart(3)));
        TextView shownStops = a.findViewById(R.id.stopscount);
        // The reload is asynchronous, so this polls for up to about 10 s for the new count.
        for (int i = 0; i < 100 && !shownStops.getText().toString().equals(expected); i++) Phone.settle(100);
        assertEquals(expected, shownStops.getText().toString());
        SeekBar seek = a.findViewById(R.id.timeseek);
        // From the first report, 800 ms of play shows a time on the picked day.
        seek.setProgress(0);
        a.findViewById(R.id.pauseplaybtn).performClick();
        run(800);
        String shown = ((TextView) a.findViewById(R.id.time)).getText().toString();
        assertTrue(shown, shown.startsWith(new SimpleDateFormat("ddMMM", Locale.ENGLISH).format(day.getTime())));
    }

    /** A day after today is refused with a message; a cancelled picker: in both, the loader closes and the route stays. */
    @Test
    public void futureOrCancelledPickKeepsTheRouteAndClosesTheLoader() throws Exception {
        PremiumSession.start();
        RoutePlayMainActivity a = Robolectric.buildActivity(RoutePlayMainActivity.class).setup().get();
        String stops = waitText(a, R.id.stopscount, "");
        String today = ((TextView) a.findViewById(R.id.datetxt)).getText().toString();

        a.findViewById(R.id.dateselector).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Lifting the picker's upper bound keeps updateDate from clamping tomorrow back to the
        // allowed maximum, so the screen's own refusal is reached.
        picker.getDatePicker().setMaxDate(Long.MAX_VALUE);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(0);
        // The refusal message reuses the heatmap date validation string.
        assertEquals(a.getString(R.string.heatmap_datevalidationtoast), ShadowToast.getTextOfLatestToast());
        assertFalse(a.loading.isShowing());
        // The label still shows today's date after the refusal.
        assertEquals(today, ((TextView) a.findViewById(R.id.datetxt)).getText().toString());

        a.findViewById(R.id.dateselector).performClick();
        // cancel() dismisses the picker without picking a date.
        ShadowDialog.getLatestDialog().cancel();
        Phone.settle(0);
        assertFalse(a.loading.isShowing());
        // The route is untouched: the stop count is the same as before.
        assertEquals(stops, ((TextView) a.findViewById(R.id.stopscount)).getText().toString());
    }

    /** Every vehicle suspended or out of AMC: the no-route view; none stored: the screen still opens; in both, no loader left blocking the screen. */
    @Test
    public void noSelectableVehicleShowsNoRoute() throws Exception {
        PremiumSession.start();
        // Rewrites the stored myvehicles JSON text so every "status":"active" reads "suspended",
        // before the screen starts.
        PremiumSession.prefs().edit().putString("myvehicles", PremiumSession.prefs().getString("myvehicles", "")
                .replace("\"status\":\"active\"", "\"status\":\"suspended\"")).commit();
        RoutePlayMainActivity a = Robolectric.buildActivity(RoutePlayMainActivity.class).setup().get();
        // 500 ms lets the screen finish checking the vehicles.
        Phone.settle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noroutemessage).getVisibility());
        // The playback controls are hidden when no vehicle can be selected.
        assertEquals(View.GONE, a.findViewById(R.id.routecontroller).getVisibility());
        assertFalse(a.loading.isShowing());

        // no vehicle stored at all: the screen opens on its "No Vehicles" row, loader closed
        PremiumSession.prefs().edit().putString("myvehicles", "").commit();
        RoutePlayMainActivity none = Robolectric.buildActivity(RoutePlayMainActivity.class).setup().get();
        Phone.settle(500);
        // With no vehicles at all, only the closed loader is checked; the screen opening without
        // an exception is the rest of the test.
        assertFalse(none.loading.isShowing());
    }
}
