/*
 * Tests how the app picks its first screen after launch. Session.signIn and Session.splashNext
 * return the Intent that would follow the splash screen, and the tests check its target class, its
 * extras and the flags written to the "IDvalue" preferences. The tests change the shared
 * JsonObject returned by FleetServer.start(): minimum version, device tokens, vehicles and
 * account. data() snapshots that object before the first change, and restore() puts the four keys
 * back after each test. Some tests build a real Splashscreen and poll with Phone.settle until a
 * dialog or started activity shows up.
 */
package io.carx.CarX.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.carx.CarX.Home;
import io.carx.CarX.NoConnection;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.ui.Store.newStore.MultiLogIn;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    /**
     * JUnit makes a new instance for each test method, so this starts null in every test and stays
     * null if the test never calls data().
     */
    private JsonObject saved;

    /** Keeps a copy of the server's data the test changes, put back afterwards. */
    private JsonObject data() {
        // This is the live object, so edits made through it change what the server answers.
        JsonObject d = FleetServer.start().data;
        // The copy is taken only on the first call, before any edit, so later calls don't
        // overwrite the snapshot with state that is already changed.
        if (saved == null) saved = d.deepCopy();
        return d;
    }

    @After
    public void restore() throws Exception {
        // This runs before the early return, so it happens even in tests that never touched the
        // server data.
        Session.quiet();
        if (saved == null) return;
        JsonObject d = FleetServer.start().data;
        // Each of the four keys the tests here edit is replaced by the snapshot's element for that
        // key, which undoes every change made through data().
        for (String k : new String[]{"minAppVersion", "deviceTokens", "vehicles", "account"}) d.add(k, saved.get(k));
    }

    private static SharedPreferences prefs() {
        // This is the same preferences file the app stores its session and flags in, so the tests
        // can read what the splash logic saved.
        return ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /** A stored session: the server's account and vehicles are kept, then Home opens. */
    @Test
    public void storedSessionGoesHome() throws Exception {
        Intent next = Session.signIn();
        assertNotNull(next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        String vehicles = prefs().getString("myvehicles", "");
        // The stored string is passed as the failure message, so a failing run shows what was
        // actually saved.
        assertTrue(vehicles, vehicles.contains("MH12"));
    }

    /** Below the server's minimum version the update is compulsory; between minimum and latest it may be skipped to Home. */
    @Test
    public void versionGateOpensUpdateScreen() throws Exception {
        // Minimum and latest are both set to 2, and the expected "yes" shows the installed app
        // falls below the minimum. The update is then compulsory and Skip is hidden.
        data().getAsJsonObject("minAppVersion").addProperty("version", 2);
        data().getAsJsonObject("minAppVersion").addProperty("latest_version", 2);
        data().getAsJsonObject("minAppVersion").addProperty("desc", "Faster maps");
        Intent next = Session.signIn();
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("isCompulsory"));
        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, next).setup().get();
        assertEquals("Faster maps", ((TextView) update.findViewById(R.id.updateDesc)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.btnSkip).getVisibility());
        // Okay sends the user to the store page for the app's package, not on to Home.
        update.findViewById(R.id.btnOkay).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=io.carx.CarX", store.getDataString());

        // With the minimum now 1 and latest still 2, the installed version lies between them. That
        // gives "no", a visible Skip, and Home after the tap.
        data().getAsJsonObject("minAppVersion").addProperty("version", 1);
        // splashNext runs the decision again from the session already stored, without signing in
        // again.
        next = Session.splashNext();
        assertEquals("no", next.getStringExtra("isCompulsory"));
        update = Robolectric.buildActivity(AppUpdateActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, update.findViewById(R.id.btnSkip).getVisibility());
        update.findViewById(R.id.btnSkip).performClick();
        assertEquals(Home.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another phone holds the account: the session-expired dialog leads to sign in. */
    @Test
    public void otherDeviceOpensDeviceDialog() throws Exception {
        JsonArray tokens = data().getAsJsonArray("deviceTokens");
        // Replacing the first device token makes the server report that the account is held by a
        // different device.
        tokens.set(0, new com.google.gson.JsonPrimitive("fcm-other-phone"));
        Session.phone();
        Session.store();
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Dialog d = null;
        // The loop polls up to 100 times, 100 ms each, and stops as soon as the latest dialog is a
        // MultiLogIn. Passing String.valueOf(d) shows which dialog (or null) was last seen if it
        // never appears.
        for (int i = 0; i < 100 && !(d instanceof MultiLogIn); i++) {
            Phone.settle(100);
            d = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(d), d instanceof MultiLogIn);
        assertEquals(splash.getString(R.string.multilogin_sesnexp), ((TextView) d.findViewById(R.id.multi_login_title)).getText().toString());
        d.findViewById(R.id.multi_login_ok_btn).performClick();
        assertEquals(Signin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** No session opens Signin; a token the server does not know also opens Signin. */
    @Test
    public void noOrUnknownSessionOpensSignin() throws Exception {
        Session.phone();
        // Only the phone is set up and no token is stored, so sign-in is the only route.
        Intent next = Session.splashNext();
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
        Session.store();
        // This overwrites the stored token with one the server does not recognise. The result must
        // still be Signin, not Home.
        prefs().edit().putString("AuthToken", "tok-stale").commit();
        next = Session.splashNext();
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
    }

    /** Offline, the NoConnection dialog shows; its retry, with the network back, carries on. */
    @Test
    public void offlineShowsNoConnectionThenRetries() throws Exception {
        Session.phone();
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real online network info is kept here so it can be put back before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is replaced by a disconnected WiFi entry, so the splash sees no
        // connection when it is created.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof NoConnection && d.isShowing());
        // While the NoConnection dialog is up, no activity has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        d.findViewById(R.id.noconnection_retry).performClick();
        // No session is stored in this test, so once the network is back the retry carries on to
        // sign-in.
        Intent next = Session.next(splash, 5000);
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
    }

    private static JsonObject vehicle(JsonArray list, int i) {
        return list.get(i).getAsJsonObject();
    }

    /**
     * The flags Splashscreen computes from the server's dates: a licence ending within 29 days
     * warns, an expired one blocks, an AMC past its date with a running licence blocks, a vehicle
     * without licence marks the account's licence inactive; an active subscription makes premium 1.
     */
    @Test
    public void flagsFromServerDates() throws Exception {
        // The server's expiry fields are epoch seconds, so dates here are now plus or minus whole
        // days of 86400 s.
        long now = System.currentTimeMillis() / 1000;
        JsonArray vs = data().getAsJsonArray("vehicles");
        for (JsonElement v : vs) {
            v.getAsJsonObject().addProperty("sub_status", "inactive");
            // Every vehicle first gets a licence and an AMC 90 days out with no subscription. Only
            // the edits that follow can then raise a flag.
            v.getAsJsonObject().addProperty("lic_exp", now + 90L * 86400);
            v.getAsJsonObject().addProperty("amc_exp", now + 90L * 86400);
        }
        // Vehicle 0's licence ends in 10 days, inside the 29-day window. That sets lic_amc_warn to
        // "yes" while both block flags stay "no".
        vehicle(vs, 0).addProperty("lic_exp", now + 10L * 86400);
        Session.signIn();
        assertEquals("yes", prefs().getString("lic_amc_warn", ""));
        assertEquals("no", prefs().getString("licBlk", ""));
        assertEquals("no", prefs().getString("amcBlk", ""));
        assertEquals("active", prefs().getString("isLicense", ""));
        // The vehicle ids are joined with a comma after each one, including the last.
        assertEquals("101,102,103,104,", prefs().getString("orgphones", ""));

        // Vehicle 0's licence expired a day ago, which sets licBlk. Vehicle 1's AMC expired while
        // its licence still runs 90 days, which sets amcBlk.
        vehicle(vs, 0).addProperty("lic_exp", now - 86400);
        vehicle(vs, 1).addProperty("amc_exp", now - 86400);
        // Vehicle 2 loses its licence date entirely. That turns isLicense to "inactive" and stores
        // that vehicle's id, 103, as licCarId.
        vehicle(vs, 2).remove("lic_exp");
        // A failed subscription on vehicle 3 sets failed_warn. No vehicle or account is active, so
        // isPremium is 0.
        vehicle(vs, 3).addProperty("sub_status", "failed");
        Session.splashNext();
        assertEquals("yes", prefs().getString("licBlk", ""));
        assertEquals("yes", prefs().getString("amcBlk", ""));
        assertEquals("inactive", prefs().getString("isLicense", ""));
        assertEquals("103", prefs().getString("licCarId", ""));
        assertEquals("yes", prefs().getString("failed_warn", ""));
        assertEquals(0, prefs().getInt("isPremium", -1));

        // Making the account's own sub_status active is enough for isPremium to become 1.
        data().getAsJsonObject("account").addProperty("sub_status", "active");
        Session.splashNext();
        assertEquals(1, prefs().getInt("isPremium", -1));
    }
}
