/*
 * Robolectric tests of the Licence screen and Home's licence tab, which sort vehicles into active,
 * about-to-expire and expired sections: licences on tab 0 and AMC on tab 1. They also test the new
 * expiry that StoreCart shows for a renewal. page() selects a tab and waits until one of its
 * sections is visible, then returns that page's root. count() reads a section's adapter only while
 * that section is shown. Tests reshape the vehicles through SettingsHelpers.withVehicles or by
 * rewriting "myvehicles", then check section counts, card texts and the store intent a card
 * starts.
 */
package io.carx.CarX.ui.MyLicence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.carx.CarX.SettingsHelpers.DAY;
import static io.carx.CarX.SettingsHelpers.now;
import static io.carx.CarX.SettingsHelpers.vehicle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.ui.Store.newStore.StoreCart;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private static RecyclerView rows(View page, int id) {
        return page.findViewById(id);
    }

    /** The page of the pager now showing (tab 0 licences, tab 1 AMC). */
    private static View page(Licence a, int tab) throws Exception {
        // Tab 0 is showing when the screen opens, so only tab 1 has to be selected.
        if (tab == 1) {
            ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        }
        // Nolicence and Noamc are the empty-state views of the two pages. Finding one gives the
        // page root through its parent, which holds all four section ids.
        int section = tab == 0 ? R.id.Nolicence : R.id.Noamc;
        View[] found = new View[1];
        assertTrue(Phone.waitFor(() -> {
            View s = a.findViewById(section);
            if (s == null) return false;
            View root = (View) s.getParent();
            boolean shown = false;
            // A page counts as loaded once any section is visible, the empty one included, so a
            // page with no vehicles also ends the wait.
            for (int id : new int[]{R.id.activeLayout, R.id.aboutToExpireLayout, R.id.expiredLayout, section}) {
                shown |= root.findViewById(id).getVisibility() == View.VISIBLE;
            }
            found[0] = root;
            return shown;
        }, 10000));
        // A short pause after the sections appear, so their lists can fill before they are
        // counted.
        Phone.waitFor(() -> false, 300);
        return found[0];
    }

    private static int count(View page, int layout, int rv) {
        // A hidden section counts as zero without reading its adapter.
        if (page.findViewById(layout).getVisibility() != View.VISIBLE) return 0;
        return rows(page, rv).getAdapter().getItemCount();
    }

    /** Home's drawer "licence": every stand-in licence is expired; its card goes on to the store's renewals. */
    @Test
    public void expiredLicenceGoesToRenewals() throws Exception {
        Phone.signIn();
        Licence a = Robolectric.buildActivity(Licence.class).setup().get();
        View page = page(a, 0);
        SettingsHelpers.shot(a, "Licence");
        assertEquals(0, count(page, R.id.activeLayout, R.id.activeRv));
        assertEquals(0, count(page, R.id.aboutToExpireLayout, R.id.aboutToExpireRv));
        assertEquals(4, count(page, R.id.expiredLayout, R.id.expiredRv));
        View card = rows(page, R.id.expiredRv).getChildAt(0);
        assertTrue(((TextView) card.findViewById(R.id.description)).getText().toString().startsWith("Licence expired on"));
        // A card click opens NewStorepage with isautoclick "renewals" and the card's vehicle id;
        // the first expired card belongs to 101.
        card.findViewById(R.id.card).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(NewStorepage.class.getName(), store.getComponent().getClassName());
        assertEquals("renewals", store.getStringExtra("isautoclick"));
        assertEquals(101, store.getIntExtra("passedCarId", -1));

        // The AMC of every stand-in vehicle ends with its licence: none is listed.
        View amc = page(a, 1);
        assertEquals(View.VISIBLE, amc.findViewById(R.id.Noamc).getVisibility());
    }

    /**
     * Home's licence tab (nav_menu_5) holds the same two pages in LicenseBotNavFrag; a vehicle just
     * added (no licence yet) is listed with the others.
     */
    @Test
    public void homeLicenceTab() throws Exception {
        // keeping restores the "vehicles" and "qrCodes" data after the block. The vehicle is added
        // before sign-in so the account includes it, which makes five expired rows: the four
        // existing ones plus the new vehicle with no licence.
        SettingsHelpers.keeping(new String[]{"vehicles", "qrCodes"}, () -> {
            io.carx.CarX.OwnerToolHelpers.addNewVehicle("MH12ZZ0001");
            Phone.signIn();
            io.carx.CarX.Home home = Robolectric.buildActivity(io.carx.CarX.Home.class).setup().get();
            home.findViewById(R.id.nav_menu_5).performClick();
            // The tab is ready once the LicenseBotNavFrag fragment exists and its expired section
            // is visible.
            assertTrue(Phone.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("LicenseBotNavFrag") != null
                    && home.findViewById(R.id.expiredLayout) != null
                    && home.findViewById(R.id.expiredLayout).getVisibility() == View.VISIBLE, 10000));
            SettingsHelpers.shot(home, "HomeLicenceTab");
            View page = (View) home.findViewById(R.id.expiredLayout).getParent();
            assertEquals(5, count(page, R.id.expiredLayout, R.id.expiredRv));
        });
    }

    /**
     * Licences: an active subscription is active whatever the expiry; otherwise beyond 29 days is
     * active, within 29 days about to expire, past expired.
     */
    @Test
    public void licencesSortByExpiryAndSubscription() throws Exception {
        Phone.signIn();
        SettingsHelpers.withVehicles(v -> {
            // Expected result: 101 at 60 days is active, 102 at 10 days is about to expire, 103 is
            // past and expired, and 104 is past but active through its subscription, giving 2, 1
            // and 1.
            vehicle(v, 101).addProperty("lic_exp", now() + 60 * DAY);
            vehicle(v, 102).addProperty("lic_exp", now() + 10 * DAY);
            vehicle(v, 103).addProperty("lic_exp", now() - 5 * DAY);
            vehicle(v, 104).addProperty("lic_exp", now() - 5 * DAY);
            vehicle(v, 104).addProperty("sub_status", "active");
        }, () -> {
            Licence a = Robolectric.buildActivity(Licence.class).setup().get();
            View page = page(a, 0);
            assertEquals(2, count(page, R.id.activeLayout, R.id.activeRv));
            assertEquals(1, count(page, R.id.aboutToExpireLayout, R.id.aboutToExpireRv));
            assertEquals(1, count(page, R.id.expiredLayout, R.id.expiredRv));
            assertEquals("Licence About to Expire", ((TextView) page.findViewById(R.id.tv2)).getText().toString());
            View soon = rows(page, R.id.aboutToExpireRv).getChildAt(0);
            // The expected 9 for an expiry set 10 days ahead agrees with whole days rounded down
            // once any time has passed since now().
            assertEquals("Licence will expire in 9 days", ((TextView) soon.findViewById(R.id.description)).getText().toString());
            soon.findViewById(R.id.card).performClick();
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals("renewals", store.getStringExtra("isautoclick"));
            assertEquals(102, store.getIntExtra("passedCarId", -1));
        });
    }

    /**
     * AMC: beyond 29 days active; expired on a valid licence expired; within 29 days about to
     * expire only while the licence runs past 29 days (else not listed).
     */
    @Test
    public void amcSortsAgainstTheLicence() throws Exception {
        Phone.signIn();
        SettingsHelpers.withVehicles(v -> {
            // Every licence first runs 60 days. 101's AMC at 40 days is active, 102's at 10 days
            // is about to expire, and 103's expired AMC on a valid licence is expired. 104's AMC
            // at 5 days sits on a licence with only 20 days left, so it is not listed, giving 1, 1
            // and 1.
            for (int id = 101; id <= 104; id++) vehicle(v, id).addProperty("lic_exp", now() + 60 * DAY);
            vehicle(v, 101).addProperty("amc_exp", now() + 40 * DAY);
            vehicle(v, 102).addProperty("amc_exp", now() + 10 * DAY);
            vehicle(v, 103).addProperty("amc_exp", now() - 5 * DAY);
            vehicle(v, 104).addProperty("lic_exp", now() + 20 * DAY);
            vehicle(v, 104).addProperty("amc_exp", now() + 5 * DAY);
        }, () -> {
            Licence a = Robolectric.buildActivity(Licence.class).setup().get();
            View page = page(a, 1);
            assertEquals(1, count(page, R.id.activeLayout, R.id.activeRv));
            assertEquals(1, count(page, R.id.aboutToExpireLayout, R.id.aboutToExpireRv));
            assertEquals(1, count(page, R.id.expiredLayout, R.id.expiredRv));
            View expired = rows(page, R.id.expiredRv).getChildAt(0);
            assertTrue(((TextView) expired.findViewById(R.id.description)).getText().toString().startsWith("AMC expired on"));
            expired.findViewById(R.id.card).performClick();
            Intent store = shadowOf(a).getNextStartedActivity();
            // The expired AMC card opens the store with isautoclick "amc" for vehicle 103.
            assertEquals("amc", store.getStringExtra("isautoclick"));
            assertEquals(103, store.getIntExtra("passedCarId", -1));
        });
    }

    /**
     * The new expiry of a renewal, in the cart the renewals card leads to: a licence expired more
     * than a day ago runs from now; one still running (or expired within the day) is extended from
     * its expiry; a vehicle without an expiry runs from now. One month is 2629743 s.
     */
    @Test
    public void renewalNewExpiry() throws Exception {
        Phone.signIn();
        // One month is taken as 2629743 seconds, as the test's own comment states.
        long month = 2629743L;
        long now = now();
        long soon = now + 10 * DAY;
        // Half a day ago: expired, but within the day, so the renewal is extended from this
        // expiry.
        long lately = now - DAY / 2;
        JsonArray vehicles = JsonParser.parseString(SettingsHelpers.idValue().getString("myvehicles", "")).getAsJsonArray();
        vehicle(vehicles, 102).addProperty("licExp", String.valueOf(soon));
        vehicle(vehicles, 103).addProperty("licExp", String.valueOf(lately));
        // "0" stands for no expiry, and the renewal then runs from now. Vehicle 101 keeps its
        // long-expired licence, so it also runs from now.
        vehicle(vehicles, 104).addProperty("licExp", "0");
        SettingsHelpers.idValue().edit().putString("myvehicles", vehicles.toString()).commit();
        JsonObject plan = null;
        // Finds the prd-ren-1 plan in the server's store products. If it is missing, plan stays
        // null and plan.toString() below throws.
        for (JsonElement e : FleetServer.start().data.getAsJsonArray("storeProducts")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals("prd-ren-1")) plan = e.getAsJsonObject();
        }
        // Indexed by carId - 101, so the four entries expect, in order: now, soon, lately and now,
        // each plus one month.
        long[] want = {now + month, soon + month, lately + month, now + month};
        for (int carId = 101; carId <= 104; carId++) {
            Intent cart = new Intent(ApplicationProvider.getApplicationContext(), StoreCart.class)
                    .putExtra("data", plan.toString()).putExtra("passedCarId", carId);
            StoreCart a = Robolectric.buildActivity(StoreCart.class, cart).setup().get();
            // vehicle_newexpire shows raw seconds. The 5-second tolerance absorbs the time between
            // this test's now() and the cart's own clock reading.
            long got = Long.parseLong(((TextView) a.findViewById(R.id.vehicle_newexpire)).getText().toString());
            assertTrue("vehicle " + carId + ": " + got, Math.abs(want[carId - 101] - got) <= 5);
            assertTrue(((TextView) a.findViewById(R.id.license_details)).getText().toString().startsWith("New License: Valid upto "));
        }
    }
}
