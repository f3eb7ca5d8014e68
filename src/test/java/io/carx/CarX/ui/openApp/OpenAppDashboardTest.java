/*
 * Robolectric tests exercise Home for a demo account through the HomeTabs helpers. Each test takes
 * a restore Runnable from HomeTabs.demoAccount() and runs it in finally, so the demo setup is
 * undone even when a step fails. HomeTabs.waitFor polls a labelled condition up to its timeout,
 * and HomeTabs.shown looks up the named screen that Home shows, or null. One test walks the coin
 * credit, adding a vehicle by number, tab switches and CoinsActivity. The other breaks the
 * server's demo vehicle list to reach the vehicles tab's failure path.
 */
package io.carx.CarX.ui.openApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.dashboard.Addvehicle_dialog;
import io.carx.CarX.ui.home.HomeTabs;
import standin.server.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenAppDashboardTest {

    /**
     * A Demo account's Home shows OpenAppDashboard, which credits the sign-up coins
     * (creditSignpCoin); the RC card's dialog adds a vehicle by its number (openAppRcDetails) and
     * the vehicles tab (OpenAppVehicles, featchDemoVehicleRcInfo) lists it; the coins card opens
     * CoinsActivity with the balance; the trips tab is NewDemoFragment.
     */
    @Test
    public void demoAccountGetsCoinsAndAddsVehicleByNumber() throws Exception {
        Runnable restore = HomeTabs.demoAccount();
        try {
            Home home = HomeTabs.home(HomeTabs.signInDemo());
            HomeTabs.waitFor("open-app dashboard", 5000, () -> HomeTabs.shown(home, "OpenAppDashboard") != null);
            SharedPreferences prefs = home.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            // The credit is visible only through the "isCoinsCredited" flag, so the balance is
            // read after that flag turns "yes".
            HomeTabs.waitFor("coins credited", 8000, () -> "yes".equals(prefs.getString("isCoinsCredited", "")));
            assertEquals(1000, prefs.getInt("coins", 0));

            HomeTabs.shown(home, "OpenAppDashboard").requireView().findViewById(R.id.rc_info_card).performClick();
            Dialog rc = ShadowDialog.getLatestDialog();
            // If another dialog opened, the assertion message names it.
            assertTrue(String.valueOf(rc), rc instanceof Addvehicle_dialog);
            ((EditText) rc.findViewById(R.id.vnum_text)).setText("MH12JK7788");
            rc.findViewById(R.id.setbutton).performClick();
            HomeTabs.waitFor("vehicles tab", 8000, () -> HomeTabs.shown(home, "OpenAppVehicles") != null);
            RecyclerView list = HomeTabs.shown(home, "OpenAppVehicles").requireView().findViewById(R.id.rc_listView);
            // The adapter can still be null while the list loads, so that is checked before the
            // count.
            HomeTabs.waitFor("the added vehicle", 8000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

            home.findViewById(R.id.nav_menu_1).performClick();
            HomeTabs.waitFor("demo trips tab", 3000, () -> HomeTabs.shown(home, "NewDemoFragment") != null);

            home.findViewById(R.id.nav_menu_3).performClick();
            // The view must also exist, because the fragment can be found before its view is
            // created, and requireView would throw.
            HomeTabs.waitFor("dashboard again", 3000, () -> HomeTabs.shown(home, "OpenAppDashboard") != null && HomeTabs.shown(home, "OpenAppDashboard").getView() != null);
            HomeTabs.shown(home, "OpenAppDashboard").requireView().findViewById(R.id.coinsbtn).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(CoinsActivity.class.getName(), next.getComponent().getClassName());
            // The activity is built from the captured intent, so CoinsActivity receives exactly
            // the extras the dashboard sent.
            CoinsActivity coins = Robolectric.buildActivity(CoinsActivity.class, next).setup().get();
            assertEquals("1000", ((TextView) coins.findViewById(R.id.totalCoins)).getText().toString());
        } finally {
            restore.run();
        }
    }

    /** The vehicles tab, when the server fails its list, closes its loader and says the request failed. */
    @Test
    public void failedVehicleListClosesTheLoader() throws Exception {
        Runnable restore = HomeTabs.demoAccount();
        try {
            Home home = HomeTabs.home(HomeTabs.signInDemo());
            HomeTabs.waitFor("open-app dashboard", 5000, () -> HomeTabs.shown(home, "OpenAppDashboard") != null);
            FleetServer s = FleetServer.start();
            // Edits to the server's data are made under its lock. A plain string where vehicle
            // objects are expected makes the vehicle list request fail.
            synchronized (s.data) {
                s.data.getAsJsonArray("demoVehicles").add("not a vehicle"); // the stand-in answers 500
            }
            home.findViewById(R.id.nav_menu_2).performClick();
            HomeTabs.waitFor("vehicles tab", 3000, () -> HomeTabs.shown(home, "OpenAppVehicles") != null);
            OpenAppVehicles tab = (OpenAppVehicles) HomeTabs.shown(home, "OpenAppVehicles");
            // The tab's loading dialog must close even on failure, and a "Request failed" toast
            // must follow.
            HomeTabs.waitFor("loader closed", 8000, () -> !tab.loading.isShowing());
            assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
        } finally {
            restore.run();
        }
    }
}
