package io.carx.CarX.ui.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Rule
    public final PremiumSession.India india = new PremiumSession.India();

    private static String label(StaticsFragment a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(PremiumSession.daysAgo(days).getTime());
    }

    /** The distance tile's Intent (typepos true), as NewStaticsFragment starts it for premium. */
    private static StaticsFragment open() throws Exception {
        PremiumSession.start();
        Intent i = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), StaticsFragment.class);
        i.putExtra("typepos", true);
        return Robolectric.buildActivity(StaticsFragment.class, i).setup().get();
    }

    /** Waits for the chart's data set after a fetch; returns its bars (distance or duration). */
    private static List<BarEntry> bars(StaticsFragment a, int atLeast) throws Exception {
        BarChart chart = a.findViewById(R.id.barchart);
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
        JSONArray rows = new JSONObject(PremiumSession.post(path, fields, false)).getJSONObject("data").getJSONArray("output");
        Map<String, Double> sums = new LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            double v = key.equals("distance") && r.getDouble("original_distance") > 0 ? r.getDouble("original_distance") : r.getDouble(key);
            sums.merge(r.getString("date"), v, Double::sum);
        }
        return new ArrayList<>(sums.values());
    }

    private static ThemedButton button(StaticsFragment a, int group, String text) {
        return PremiumSession.find(a.findViewById(group), ThemedButton.class, text);
    }

    /**
     * 7 days of all vehicles (/stats2/): one bar a day holding the day's distance summed over the
     * vehicles; the duration type shows whole hours a day; the totals sum the days. Today's live
     * trips grow between the app's fetch and the test's, so a mismatch opens the screen again.
     */
    @Test
    public void sevenDaysOfAllVehiclesGiveOneBarADayWithTheDaysTotal() throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                sevenDaysOnce();
                return;
            } catch (AssertionError e) {
                if (attempt == 3) throw e;
            }
        }
    }

    private static void sevenDaysOnce() throws Exception {
        StaticsFragment a = open();
        List<BarEntry> bars = bars(a, 1);
        assertEquals(daysAgo(7), label(a, R.id.startdate));
        assertEquals(daysAgo(0), label(a, R.id.enddate));
        String window = "acckey=ACC-ASHA-0001&carIds=" + PremiumSession.prefs().getString("orgphones", "")
                + "&start=" + a.startdate + "&end=" + a.enddate;
        List<Double> days = perDay("stats2", window, "distance");
        assertEquals(days.size(), bars.size());
        double total = 0;
        for (int i = 0; i < days.size(); i++) {
            assertEquals("day " + i, (int) (double) days.get(i), (int) bars.get(i).getY());
            total += days.get(i);
        }
        assertEquals(String.valueOf((int) total), ((TextView) a.findViewById(R.id.distance)).getText().toString());

        button(a, R.id.type_select, "Duration").performClick();
        List<BarEntry> hours = bars(a, 1);
        List<Double> seconds = perDay("stats2", window, "duration");
        for (int i = 0; i < seconds.size(); i++) assertEquals((int) (seconds.get(i) / 3600), (int) hours.get(i).getY());
    }

    /** 30 days, then one vehicle (/autostatsone2/): 31 day bars of that vehicle alone. */
    @Test
    public void thirtyDaysOfOneVehicle() throws Exception {
        StaticsFragment a = open();
        bars(a, 1);
        button(a, R.id.duration_select, "30 days").performClick();
        bars(a, 31);
        assertEquals(daysAgo(30), label(a, R.id.startdate));
        ((Spinner) a.findViewById(R.id.namespinner)).setSelection(3);
        Phone.settle(200);
        List<Double> days = perDay("autostatsone2", "acckey=ACC-ASHA-0001&carId=103&start=" + a.startdate + "&end=" + a.enddate, "distance");
        assertEquals(31, days.size());
        List<BarEntry> bars = null;
        for (int i = 0; i < 50; i++) {
            bars = bars(a, 31);
            if ((int) bars.get(30).getY() == (int) (double) days.get(30)) break;
        }
        for (int i = 0; i < 31; i++) assertEquals((int) (double) days.get(i), (int) bars.get(i).getY());
    }

    /** A custom range: 31 days are drawn; 32 are refused with the limit message. */
    @Test
    public void customRangeOfAtMost31Days() throws Exception {
        StaticsFragment a = open();
        bars(a, 1);
        button(a, R.id.duration_select, "Custom").performClick();
        a.findViewById(R.id.customdatelay).performClick();
        PremiumSession.pickDays(PremiumSession.daysAgo(32), PremiumSession.daysAgo(1));
        assertEquals(a.getString(R.string.statics_dif31days), ShadowToast.getTextOfLatestToast());
        PremiumSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Cancel").performClick();

        a.findViewById(R.id.customdatelay).performClick();
        PremiumSession.pickDays(PremiumSession.daysAgo(31), PremiumSession.daysAgo(1));
        assertEquals(31, bars(a, 31).size());
    }

    /** A session the server no longer knows ("Unauthorized token") goes to sign-in. */
    @Test
    public void unknownTokenOpensSignin() throws Exception {
        PremiumSession.start();
        PremiumSession.prefs().edit().putString("AuthToken", "tok-expired").commit();
        StaticsFragment a = Robolectric.buildActivity(StaticsFragment.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Phone.settle(100);
            next = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
    }
}
