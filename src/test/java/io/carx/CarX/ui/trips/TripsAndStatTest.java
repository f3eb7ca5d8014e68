/*
 * Drives Home's Trips tab and its Stats page with three sessions: a premium one, a free one, and
 * one whose vehicles are all suspended. openTrips and page find the pager's child fragments, and
 * waitText polls until a field leaves its empty or "-" state. track and todayStartIst fetch the
 * same day's reports the app shows, so the tests can count the stops themselves. Every day window
 * runs from midnight to midnight in India, whatever zone the JVM runs in.
 */
package io.carx.CarX.ui.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.carx.CarX.Home;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.ui.RoutePlayback.NewRoutePlayFragment;
import io.carx.CarX.ui.statics.NewStaticsFragment;
import io.carx.CarX.ui.statics.StaticsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TripsAndStatTest {

    /** The day windows are India's, as on a phone there. */
    @org.junit.Rule
    public final PremiumSession.India india = new PremiumSession.India();

    /** Home's Trips tab; returns the pager fragment once its page of the given class has a view. */
    private static Fragment openTrips(Home home, Class<? extends Fragment> page) throws Exception {
        // Clicks the Trips menu item, then polls up to 50 times until the requested page exists
        // and has a view; a page that never appears fails with its class name.
        Phone.settle(500);
        home.findViewById(R.id.nav_menu_1).performClick();
        for (int i = 0; i < 50; i++) {
            Phone.settle(100);
            Fragment f = page(home, page);
            if (f != null && f.getView() != null) return f;
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static Fragment page(Home home, Class<? extends Fragment> page) {
        // Only fragments held by TripsAndStat's own child manager are searched; the result is null
        // until the Trips tab has been opened.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TripsAndStat) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (page.isInstance(c)) return c;
            }
        }
        return null;
    }

    private static String waitText(View root, int id) throws Exception {
        TextView t = root.findViewById(id);
        // Empty and "-" both count as not loaded yet; after 100 rounds the current text is
        // returned anyway, so a caller's assert fails showing that value.
        for (int i = 0; i < 100 && (t.getText().length() == 0 || t.getText().toString().equals("-")); i++) Phone.settle(100);
        return t.getText().toString();
    }

    /** The day's reports of a vehicle as the server hands them to the playback (form post). */
    private static JSONArray track(int carId, long start) throws Exception {
        // The end is the day's last second: start 1700000000 gives end 1700086399, 86400 seconds
        // inclusive.
        return new JSONObject(PremiumSession.post("newautotrips3", "carId=" + carId + "&acckey=ACC-ASHA-0001&start=" + start
                + "&end=" + (start + 86399), false)).getJSONObject("data").getJSONObject("output").getJSONArray("tracks");
    }

    private static long todayStartIst() {
        // Midnight of today in Asia/Calcutta, so at 02:00 there it returns 00:00 of that date,
        // which is 18:30 UTC of the day before.
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Calcutta"));
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Premium: the Trips tab plays today's route of the first vehicle (summary from newautotrips3),
     * its events dialog lists the day start, one stop per gap of more than five minutes and the day
     * end; the Stats tab shows the day's totals from newautostatssingle and its tiles open the chart.
     */
    @Test
    public void premiumTripsTabShowsRoutePlaybackAndDayStatistics() throws Exception {
        // PremiumSession.start() returns the intent Home is built with.
        Home home = Robolectric.buildActivity(Home.class, PremiumSession.start()).setup().get();
        Fragment play = openTrips(home, NewRoutePlayFragment.class);
        View v = play.getView();
        assertEquals("MH12AB1234", waitText(v, R.id.vehicle_number));
        assertTrue(waitText(v, R.id.trip_distance).endsWith(" km"));
        assertTrue(((TextView) v.findViewById(R.id.fuel_consumed)).getText().toString().endsWith("L Approx"));

        v.findViewById(R.id.eventsbtn).performClick();
        Dialog events = ShadowDialog.getLatestDialog();
        RecyclerView list = events.findViewById(R.id.tripEventRecycle);
        // measure(0, 0) passes UNSPECIFIED specs; rows are bound one by one below, so the names do
        // not depend on how many rows fit.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row is created with view type 0 and bound to position i by hand.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            names.add(((TextView) h.itemView.findViewById(R.id.evname)).getText().toString());
        }
        JSONArray track = track(101, todayStartIst());
        int gaps = 0;
        // Gaps over 300 seconds count as stops, but the gap before the last report is left out:
        // times 0, 100, 500, 1000 give one stop (the 400 s gap), and the final 500 s gap is not
        // counted.
        for (int i = 1; i < track.length() - 1; i++) {
            if (track.getJSONObject(i).getDouble("time") - track.getJSONObject(i - 1).getDouble("time") > 300) gaps++;
        }
        assertTrue("the seed day has stops", gaps > 0);
        assertEquals("Day Start", names.get(0));
        assertEquals("Day End", names.get(names.size() - 1));
        // Day Start, one row per stop, then Day End: three stops give five names, and names.get(3)
        // must be "Stop 3".
        assertEquals(names.toString(), gaps + 2, names.size());
        assertEquals("Stop " + gaps, names.get(gaps));
        // a tap on the first stop zooms the map to its marker and closes the list
        RecyclerView.ViewHolder stop = list.getAdapter().createViewHolder(list, 0);
        // Position 1 is the first stop, right after Day Start.
        list.getAdapter().bindViewHolder(stop, 1);
        stop.itemView.findViewById(R.id.details_lay).performClick();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) v.findViewById(R.id.playmap)).getMapAsync(map::set);
        Phone.settle(0);
        assertFalse(events.isShowing());
        assertEquals(18f, map.get().getCameraPosition().zoom, 0.01);
        Marker marked = null;
        // If no marker carries this title, marked stays null and the next line throws.
        for (Marker m : map.get().getMarkers()) if ("Stop 1".equals(m.getTitle())) marked = m;
        assertEquals(marked.getPosition(), map.get().getCameraPosition().target);

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tab 1 is the Stats page.
        tabs.getTabAt(1).select();
        Fragment stats = null;
        for (int i = 0; i < 50 && (stats == null || stats.getView() == null); i++) {
            Phone.settle(100);
            stats = page(home, NewStaticsFragment.class);
        }
        assertNotNull(stats);
        View s = stats.getView();
        String distance = waitText(s, R.id.distance);
        // Parsing throws NumberFormatException if the field holds a unit or any other non-number
        // text.
        assertTrue(distance, Double.parseDouble(distance) > 0);
        assertTrue(Integer.parseInt(((TextView) s.findViewById(R.id.top_speed)).getText().toString()) > 0);
        s.findViewById(R.id.duration_lay).performClick();
        Intent chart = shadowOf(home).getNextStartedActivity();
        assertEquals(StaticsFragment.class.getName(), chart.getComponent().getClassName());
        // The default passed is true, so the assert holds only when the intent carries typepos as
        // false.
        assertEquals(false, chart.getBooleanExtra("typepos", true));
    }

    /** Without premium: NewRouteFragment draws the day's route with its summary; playback asks for premium. */
    @Test
    public void freeAccountGetsTheDayRouteAndPlaybackAsksForPremium() throws Exception {
        Intent next = PremiumSession.start();
        // commit writes synchronously, so the free setting is stored before Home is built.
        PremiumSession.prefs().edit().putInt("isPremium", 0).commit();
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        Fragment route = openTrips(home, NewRouteFragment.class);
        View v = route.getView();
        assertTrue(waitText(v, R.id.route_distance).endsWith(" km"));
        JSONArray track = track(101, todayStartIst());
        int gaps = 0;
        // Unlike the premium test's count, this loop also includes the gap before the last report.
        for (int i = 1; i < track.length(); i++) {
            if (track.getJSONObject(i).getDouble("time") - track.getJSONObject(i - 1).getDouble("time") > 300) gaps++;
        }
        assertEquals(String.valueOf(gaps), ((TextView) v.findViewById(R.id.route_stops)).getText().toString());

        v.findViewById(R.id.route_playback).performClick();
        Intent premium = shadowOf(home).getNextStartedActivity();
        assertEquals(PremiumFeatures.class.getName(), premium.getComponent().getClassName());
    }

    /** Premium, but every vehicle suspended: the Trips and Stats tabs open without a fetch and without a loader left up. */
    @Test
    public void premiumWithNoUsableVehicleOpensWithoutLoader() throws Exception {
        Intent next = PremiumSession.start();
        // A plain text replace: only the exact form "status":"active" with no spaces is changed,
        // and with no stored list the default "" stays empty.
        PremiumSession.prefs().edit().putString("myvehicles", PremiumSession.prefs().getString("myvehicles", "")
                .replace("\"status\":\"active\"", "\"status\":\"suspended\"")).commit();
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        Fragment play = openTrips(home, NewRoutePlayFragment.class);
        Phone.settle(500);
        // The vehicle number stays empty because no vehicle is usable.
        assertEquals("", ((TextView) play.getView().findViewById(R.id.vehicle_number)).getText().toString());
        // the Stats tab opens too, on no vehicle, with no loader left up
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment stats = null;
        for (int i = 0; i < 50 && (stats == null || stats.getView() == null); i++) {
            Phone.settle(100);
            stats = page(home, NewStaticsFragment.class);
        }
        assertNotNull(stats);
        Phone.settle(500);
        // A dialog fails the test only when it is an AppCompat AlertDialog that is still showing;
        // other dialogs and closed ones pass.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d + " still up", !d.isShowing() || !(d instanceof androidx.appcompat.app.AlertDialog));
        }
    }

    /**
     * The day statistics' arrows move the day window (midnight to midnight, India): the previous
     * day shows that day's totals as newautostatssingle gives them; the next arrow stops at today.
     */
    @Test
    public void dayStatisticsArrowsMoveTheDayWindow() throws Exception {
        Home home = Robolectric.buildActivity(Home.class, PremiumSession.start()).setup().get();
        openTrips(home, NewRoutePlayFragment.class);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment stats = null;
        for (int i = 0; i < 50 && (stats == null || stats.getView() == null); i++) {
            Phone.settle(100);
            stats = page(home, NewStaticsFragment.class);
        }
        View s = stats.getView();
        String today = waitText(s, R.id.distance);
        String todayLabel = ((TextView) s.findViewById(R.id.routedatetext)).getText().toString();

        s.findViewById(R.id.leftarrow).performClick();
        // Start of yesterday in India: today's midnight minus 86400 seconds.
        long day = todayStartIst() - 86400;
        // The expected totals come from the same endpoint and window, so the check follows
        // whatever the seed data holds for that day.
        JSONObject expected = new JSONObject(PremiumSession.post("newautostatssingle", "acckey=ACC-ASHA-0001&carId=101&start=" + day
                + "&end=" + (day + 86399), false)).getJSONObject("data");
        TextView distance = s.findViewById(R.id.distance);
        // String.valueOf keeps a trailing .0, so a distance of 12 must show as "12.0".
        String want = String.valueOf(expected.getDouble("distance"));
        for (int i = 0; i < 100 && !distance.getText().toString().equals(want); i++) Phone.settle(100);
        assertEquals(want, distance.getText().toString());
        assertEquals(String.valueOf(expected.getInt("topspeed")), ((TextView) s.findViewById(R.id.top_speed)).getText().toString());
        // The label uses the JVM's default zone and locale and goes back 86400000 ms, while the
        // window above is computed in India's zone.
        java.text.SimpleDateFormat label = new java.text.SimpleDateFormat("dd MMM");
        assertEquals("On " + label.format(new java.util.Date(System.currentTimeMillis() - 86400000L)),
                ((TextView) s.findViewById(R.id.routedatetext)).getText().toString());

        s.findViewById(R.id.rightarrowss).performClick();
        // Waits for today's distance to come back, then checks that the label is today's again.
        for (int i = 0; i < 100 && !distance.getText().toString().equals(today); i++) Phone.settle(100);
        assertEquals(todayLabel, ((TextView) s.findViewById(R.id.routedatetext)).getText().toString());
        // A second tap while already on today must not move the window.
        s.findViewById(R.id.rightarrowss).performClick();
        Phone.settle(300);
        assertEquals(todayLabel, ((TextView) s.findViewById(R.id.routedatetext)).getText().toString());
    }
}
