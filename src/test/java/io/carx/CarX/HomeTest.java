/*
 * Robolectric tests that drive Home end to end: signing in, the start screen, the tab bar, the
 * drawer, the options menu, logging out, the forced-update screen and routing by stored flags.
 * Every test reads and changes the same FleetServer.start().data, which persists across tests in
 * this JVM. Any test that changes it puts the seeded value back before it ends. Launches are
 * checked by draining the shadow activity's queue of started intents, so a test drains earlier
 * launches first when it wants to see only the next one.
 */
package io.carx.CarX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.carx.CarX.Signin.Signin;
import io.carx.CarX.ui.MyLicence.LicBlockActivity;
import io.carx.CarX.ui.MyLicence.SubscriptionBlockActivity;
import io.carx.CarX.ui.MyLicence.SubscriptionFailedActivity;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.ProfileActivity.ProfileActivity;
import io.carx.CarX.ui.dashboard.Dashboard;
import io.carx.CarX.ui.forcedDownload.ForcedDownloadFragment;
import io.carx.CarX.ui.rasaChat.RasaChatActivity;
import io.carx.CarX.ui.settings.SupportActivity;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * setup() runs create, start, resume and visible, so Home has routed, built its tabs and
     * started its first calls by the time it is returned.
     */
    static Home openHome(Intent fromSplash) {
        return Robolectric.buildActivity(Home.class, fromSplash).setup().get();
    }

    /**
     * Each getNextStartedActivity call removes the intent it returns. This helper reads every
     * recorded launch and also empties the queue, so it serves both to inspect launches and to
     * discard the ones from startup.
     */
    static List<String> started(Home home) {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(home).getNextStartedActivity()) != null) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Home from Splashscreen: dashboard tab, channels, last login on the server, flag routing, tabs, drawer, menu. */
    @Test
    public void homeShowsTabsDrawerAndRoutesByFlags() throws Exception {
        Intent next = Session.signIn();
        Home home = openHome(next);
        Phone.settle(1500);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(String.valueOf(shown), shown instanceof Dashboard);
        NotificationManager nm = home.getSystemService(NotificationManager.class);
        // Exactly six channels must exist once Home is up; a channel added or removed changes this
        // count.
        assertEquals(6, nm.getNotificationChannels().size());
        // The last-login update reaches the server on another thread, so this polls up to 30 times
        // at 100 ms, about 3 s, before the assertion below.
        for (int i = 0; i < 30 && !FleetServer.start().data.getAsJsonObject("account").has("lastLogin"); i++) Phone.settle(100);
        assertTrue(FleetServer.start().data.getAsJsonObject("account").has("lastLogin"));
        // the seeded vehicles' licences are expired: Splashscreen stored licBlk, Home opens the block screen
        List<String> opened = started(home);
        assertTrue(opened.toString(), opened.contains(LicBlockActivity.class.getName()));

        // The second bottom-bar item swaps the fragment in nav_host_fragment; it is checked by
        // simple class name.
        home.findViewById(R.id.nav_menu_2).performClick();
        Phone.settle(300);
        assertEquals("NewVehcilesFrag", home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getClass().getSimpleName());

        NavigationView nav = home.findViewById(R.id.navigation_view);
        // Three launches are queued here without draining in between, so the list below holds
        // exactly these three.
        nav.getMenu().performIdentifierAction(R.id.my_profile, 0);
        nav.getMenu().performIdentifierAction(R.id.my_ai_chat, 0);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        opened = started(home);
        // getNextStartedActivity reads the last started first
        assertEquals(List.of(SupportActivity.class.getName(), RasaChatActivity.class.getName(), ProfileActivity.class.getName()), opened);
    }

    /** Log out from the drawer: removetoken2 drops this device's token, the session is cleared, Signin opens. */
    @Test
    public void logoutClearsSessionAndOpensSignin() throws Exception {
        Intent next = Session.signIn();
        Home home = openHome(next);
        Phone.settle(500);
        // Drains the launches Home made at startup, such as the licence block screen, so the first
        // intent found after logout is Signin's.
        started(home);
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.logout, 0);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signin = null;
        // Logout waits for the server's reply before it opens Signin, so this polls up to 50 times
        // at 100 ms.
        for (int i = 0; i < 50 && signin == null; i++) {
            Phone.settle(100);
            signin = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(signin);
        assertEquals(Signin.class.getName(), signin.getComponent().getClassName());
        Context c = home.getApplicationContext();
        // The default "x" tells a missing key apart from a stored one; the token must be stored as
        // an empty string, not removed.
        assertEquals("", c.getSharedPreferences("IDvalue", 0).getString("AuthToken", "x"));
        com.google.gson.JsonArray tokens = FleetServer.start().data.getAsJsonArray("deviceTokens");
        assertTrue(tokens.toString(), !tokens.toString().contains("fcm-test-device-1"));
        // Puts the device token back that logout removed from the shared data.
        tokens.add("fcm-test-device-1"); // the shared server keeps this device for the other tests
    }

    /**
     * Below the server's minimum version with no skipping, Splashscreen keeps the gate and
     * Home's Dashboard asks for the forced-download screen: no tabs, no skip, the update's description.
     */
    @Test
    public void forcedDownloadScreen() throws Exception {
        com.google.gson.JsonObject min = FleetServer.start().data.getAsJsonObject("minAppVersion");
        // Copied before the changes below so the finally block can restore the seeded entry.
        // Without the copy, the restore would put back the changed object.
        com.google.gson.JsonObject seeded = min.deepCopy();
        min.addProperty("version", 2);
        min.addProperty("is_skipable", "no");
        min.addProperty("desc", "Safer parking alerts");
        try {
            Session.signIn();
            // Built without an intent, so Home sees only what Session.signIn left in storage.
            ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
            Home home = c.get();
            // The gate is decided after asynchronous calls, so this waits up to 10 s for the
            // fragment to replace the tabs.
            assertTrue(Phone.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    instanceof ForcedDownloadFragment, 10000));
            Phone.settle(500);
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            assertEquals(android.view.View.GONE, home.bottom_nav.getVisibility());
            assertEquals("Safer parking alerts", ((android.widget.TextView) shown.getView().findViewById(R.id.updateDesc)).getText().toString());
            assertEquals(android.view.View.GONE, shown.getView().findViewById(R.id.btnSkip).getVisibility());
            started(home);
            shown.getView().findViewById(R.id.btnOkay).performClick();
            // Okay first tries the store with its package set. Robolectric records that intent, so
            // the fallback without a package is not reached here.
            assertEquals("com.android.vending", shadowOf(home).getNextStartedActivity().getPackage());
            // On recreation the fragment comes back through its no-argument constructor. The
            // description must therefore survive through its arguments.
            c.recreate(); // as after a rotation, the system rebuilds the screen and its fragment
            assertTrue(Phone.waitFor(() -> "Safer parking alerts".contentEquals(((android.widget.TextView) c.get().getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment).getView().findViewById(R.id.updateDesc)).getText()), 10000));
        } finally {
            FleetServer.start().data.add("minAppVersion", seeded);
        }
    }

    /**
     * commit() writes synchronously, so Home reads these five flags in onCreate.
     */
    private static Home homeWith(String licBlk, String amcBlk, String subWarn, String failedWarn, String isLicense) throws Exception {
        Session.phone();
        Session.store();
        ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", 0).edit()
                .putString("licBlk", licBlk).putString("amcBlk", amcBlk).putString("sub_warn", subWarn)
                .putString("failed_warn", failedWarn).putString("isLicense", isLicense).commit();
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * Home's routing by the stored flags: only the first of licence block, AMC block,
     * subscription warning, failed subscription is acted on; the subscription screens close Home;
     * an account with a vehicle without licence also gets the add-vehicle screen with its car.
     */
    @Test
    public void routingByStoredFlags() throws Exception {
        // The licence block flag is "no", but amcBlk "yes" also opens LicBlockActivity; the later
        // sub_warn "yes" is ignored and Home stays open.
        Home home = homeWith("no", "yes", "yes", "no", "active");
        List<String> opened = started(home);
        assertEquals(List.of(LicBlockActivity.class.getName()), opened);
        assertTrue(!home.isFinishing());

        // With both warnings set, only the subscription block opens, and Home finishes behind it.
        home = homeWith("no", "no", "yes", "yes", "active");
        assertEquals(SubscriptionBlockActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A failed subscription with isLicense "inactive" gives two launches: the failed screen
        // and the add-vehicle screen.
        home = homeWith("no", "no", "no", "yes", "inactive");
        Intent failed = shadowOf(home).getNextStartedActivity();
        Intent addVehicle = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(AddVehicleWithQrStable.class.getName(), addVehicle.getComponent().getClassName());
        assertEquals("homeresume", addVehicle.getStringExtra("paystatus"));
    }
}
