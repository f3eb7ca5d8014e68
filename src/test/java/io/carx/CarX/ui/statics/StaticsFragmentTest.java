/*
 * Tests the statistics screen's bar chart against the server's own answers. Each test signs in
 * through PremiumSession, so the premium flags are set, then opens StaticsFragment and polls the
 * chart until data arrives. perDay posts the same query directly and sums the rows per date, so
 * bar heights are checked against totals computed on their own. Today's figures grow while live
 * trips run, so today's bar is only checked to lie between two server reads, one taken before and
 * one after.
 */
package io.carx.CarX.ui.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.ui.trips.PremiumSession;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;

@RunWith(RobolectricTestRunner.class)
public class StaticsFragmentTest {

    /**
     * The rule fixes the default time zone, so daysAgo, the screen's date labels and the server's
     * days all fall on the same calendar days.
     */
    @Rule
    public final PremiumSession.India india = new PremiumSession.India();

    private static String label(StaticsFragment a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String daysAgo(int days) {
        // English "dd MMM" matches the start and end date labels, for example "05 Mar".
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(PremiumSession.daysAgo(days).getTime());
    }

    /** The distance tile's Intent (typepos true), as NewStaticsFragment starts it for premium. */
    private static StaticsFragment open() throws Exception {
        PremiumSession.start();
        return show();
    }

    private static StaticsFragment show() {
        Intent i = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), StaticsFragment.class);
        // A typepos of true opens the distance view of the screen.
        i.putExtra("typepos", true);
        return Robolectric.buildActivity(StaticsFragment.class, i).setup().get();
    }

    /** Waits for the chart's data set after a fetch; returns its bars (distance or duration). */
    private static List<BarEntry> bars(StaticsFragment a, int atLeast) throws Exception {
        BarChart chart = a.findViewById(R.id.barchart);
        // The method polls up to 100 times, 100 ms each. Requiring at least atLeast entries keeps
        // a shorter earlier data set, such as the 7-day one, from being taken for the 31-day
        // answer.
        for (int i = 0; i < 100; i++) {
            Phone.settle(100);
            BarData d = chart.getData();
            if (d != null && d.getDataSetCount() > 0 && ((BarDataSet) d.getDataSets().get(0)).getEntryCount() >= atLeast) {
                return ((BarDataSet) d.getDataSets().get(0)).getEntries();
            }
        }
        throw new AssertionError("no chart");
    }

    /** Per-day sums of the server's rows (all vehicles or one) over the same window, in order. */
    private static List<Double> perDay(String path, String fields, String key) throws Exception {
        // Passing false sends the fields as a form body, the same way the screen queries.
        JSONArray rows = new JSONObject(PremiumSession.post(path, fields, false)).getJSONObject("data").getJSONArray("output");
        Map<String, Double> sums = new LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // For distance, original_distance wins when it is positive. For example, original 12.5
            // and distance 10 give 12.5, while original 0 and distance 10 give 10.
            double v = key.equals("distance") && r.getDouble("original_distance") > 0 ? r.getDouble("original_distance") : r.getDouble(key);
            // LinkedHashMap keeps the dates in the order the rows arrive, and merge adds up rows
            // that share a date, one per vehicle.
            sums.merge(r.getString("date"), v, Double::sum);
        }
        return new ArrayList<>(sums.values());
    }

    /** The server's row for today (distance, duration) now; a live trip makes it grow. */
    private static double[] today(String path, String vehicles) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // This window covers the last 24 hours, so the last per-day sum is today's.
        String window = vehicles + "&start=" + (now - 86400) + "&end=" + now;
        List<Double> distance = perDay(path, window, "distance"), duration = perDay(path, window, "duration");
        return new double[]{distance.get(distance.size() - 1), duration.get(duration.size() - 1)};
    }

    /** A live value that the app read between the test's two reads of it lies between them. */
    private static void between(double before, double app, double after) {
        // All three values are truncated to int before comparing. For example, 41.7, 42.0 and 42.3
        // become 41 <= 42 <= 42 and pass.
        assertTrue(before + " <= " + app + " <= " + after, (int) before <= (int) app && (int) app <= (int) after);
    }

    private static ThemedButton button(StaticsFragment a, int group, String text) {
        return PremiumSession.find(a.findViewById(group), ThemedButton.class, text);
    }

    /**
     * 7 days of all vehicles (/stats2/): one bar a day holding the day's distance summed over the
     * vehicles; the duration type shows whole hours a day; the totals sum the days. Today's live
     * trips grow while the test runs: today's bar lies between the server's value before and after.
     */
    @Test
    public void sevenDaysOfAllVehiclesGiveOneBarADayWithTheDaysTotal() throws Exception {
        PremiumSession.start();
        // carIds is the comma-separated vehicle list that sign-in stored under orgphones.
        String vehicles = "acckey=ACC-ASHA-0001&carIds=" + PremiumSession.prefs().getString("orgphones", "");
        // This read is taken before the screen opens, so whatever the app reads afterwards can
        // only be equal or larger.
        double[] before = today("stats2", vehicles);
        StaticsFragment a = show();
        List<BarEntry> bars = bars(a, 1);
        assertEquals(daysAgo(7), label(a, R.id.startdate));
        assertEquals(daysAgo(0), label(a, R.id.enddate));
        // The fragment's own startdate and enddate are reused, so the direct query covers exactly
        // the window that was drawn.
        String window = vehicles + "&start=" + a.startdate + "&end=" + a.enddate;
        List<Double> days = perDay("stats2", window, "distance");
        assertEquals(days.size(), bars.size());
        int last = days.size() - 1;
        double past = 0;
        for (int i = 0; i < last; i++) {
            // Past days no longer change, so they are compared exactly after truncating to whole
            // units.
            assertEquals("day " + i, (int) (double) days.get(i), (int) bars.get(i).getY());
            past += days.get(i);
        }
        between(before[0], bars.get(last).getY(), days.get(last));
        // The distance total should equal the past days' sum plus today's live value, bounded by
        // the two reads.
        between(past + before[0], Double.parseDouble(label(a, R.id.distance)), past + days.get(last));

        button(a, R.id.type_select, "Duration").performClick();
        List<BarEntry> hours = bars(a, 1);
        List<Double> seconds = perDay("stats2", window, "duration");
        // Durations are seconds, and a bar shows whole hours. For example, 5400 s gives 1.
        for (int i = 0; i < last; i++) assertEquals((int) (seconds.get(i) / 3600), (int) hours.get(i).getY());
        between(before[1] / 3600, hours.get(last).getY(), seconds.get(last) / 3600);
    }

    /**
     * 30 days, then one vehicle (/autostatsone2/): 31 day bars of that vehicle alone; today's lies
     * between the server's value before and after.
     */
    @Test
    public void thirtyDaysOfOneVehicle() throws Exception {
        StaticsFragment a = open();
        // The test waits for the first chart before switching, so the 30-day result isn't mixed
        // with the initial load.
        bars(a, 1);
        button(a, R.id.duration_select, "30 days").performClick();
        List<BarEntry> all = bars(a, 31);
        assertEquals(daysAgo(30), label(a, R.id.startdate));
        String vehicle = "acckey=ACC-ASHA-0001&carId=103";
        double[] before = today("autostatsone2", vehicle);
        ((Spinner) a.findViewById(R.id.namespinner)).setSelection(3);
        List<BarEntry> bars = all;
        // The loop polls until a new entry list replaces the all-vehicles one, for up to 50
        // rounds.
        for (int i = 0; i < 50 && bars == all; i++) bars = bars(a, 31);
        List<Double> days = perDay("autostatsone2", vehicle + "&start=" + a.startdate + "&end=" + a.enddate, "distance");
        // Thirty past days plus today give 31 per-day sums.
        assertEquals(31, days.size());
        for (int i = 0; i < 30; i++) assertEquals((int) (double) days.get(i), (int) bars.get(i).getY());
        between(before[0], bars.get(30).getY(), days.get(30));
    }

    /** A custom range: 31 days are drawn; 32 are refused with the limit message. */
    @Test
    public void customRangeOfAtMost31Days() throws Exception {
        StaticsFragment a = open();
        bars(a, 1);
        button(a, R.id.duration_select, "Custom").performClick();
        a.findViewById(R.id.customdatelay).performClick();
        // Thirty-two days ago to yesterday is over the limit, so a toast refuses it and the dialog
        // is cancelled.
        PremiumSession.pickDays(PremiumSession.daysAgo(32), PremiumSession.daysAgo(1));
        assertEquals(a.getString(R.string.statics_dif31days), ShadowToast.getTextOfLatestToast());
        PremiumSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Cancel").performClick();

        a.findViewById(R.id.customdatelay).performClick();
        // Thirty-one days ago to yesterday is accepted and draws 31 bars.
        PremiumSession.pickDays(PremiumSession.daysAgo(31), PremiumSession.daysAgo(1));
        assertEquals(31, bars(a, 31).size());
    }

    /** A session the server no longer knows ("Unauthorized token") goes to sign-in. */
    @Test
    public void unknownTokenOpensSignin() throws Exception {
        PremiumSession.start();
        // The stored token is replaced by one the server rejects before the screen is built.
        PremiumSession.prefs().edit().putString("AuthToken", "tok-expired").commit();
        StaticsFragment a = Robolectric.buildActivity(StaticsFragment.class).setup().get();
        Intent next = null;
        // The loop waits up to 50 rounds of 100 ms for the screen to start another activity.
        for (int i = 0; i < 50 && next == null; i++) {
            Phone.settle(100);
            next = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
    }
}
